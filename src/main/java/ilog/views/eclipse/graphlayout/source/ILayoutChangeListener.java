package ilog.views.eclipse.graphlayout.source;

import ilog.views.eclipse.graphlayout.events.LayoutChangeEvent;

/**
 * An ILayoutChangeListener interface must be implemented in order to be notified when an
 * ILayoutSource's layouts change.
 * 
 */
public interface ILayoutChangeListener {

    /**
     * These listener types start at 0 with UNSPECIFIED. ILayoutSource uses 0 for GRAPH_LAYOUT, so
     * the two sets of constants must not be mixed.
     */
    public static final int UNSPECIFIED = 0;
    public static final int GRAPH_LAYOUT = 1;
    public static final int LINK_LAYOUT = 2;
    public static final int LABEL_LAYOUT = 3;

    /**
     * Invoked when a source layout has been changed.
     */
    public void layoutChanged(LayoutChangeEvent event);

}
