package ilog.views.eclipse.graphlayout.events;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;

/**
 * {@link LayoutChangeEvent} for graph layout, i.e. for the objects that
 * inherit from {@link IlvGraphLayout}.
 * @see LayoutChangeEvent
 *
 */
public class GraphLayoutChangeEvent extends LayoutChangeEvent {

    private static final long serialVersionUID = -6562432782586793921L;

    /**
     * Constructs a new graph layout change event.
     *
     * @param source the source of the event
     * @param oldGraphLayout the old graph layout object
     * @param newGraphLayout the new graph layout object
     */
    public GraphLayoutChangeEvent(ILayoutSource source,
                                  IlvGraphLayout oldGraphLayout,
                                  IlvGraphLayout newGraphLayout) {
        // Either layout may be null; only a null source is rejected.
        super(source, oldGraphLayout, newGraphLayout);
    }

    @Override
    public IlvGraphLayout getOldLayout() {
        // The cast cannot fail, since the constructor accepts only IlvGraphLayout values; the
        // result may be null.
        return (IlvGraphLayout) super.getOldLayout();
    }

    @Override
    public IlvGraphLayout getNewLayout() {
        return (IlvGraphLayout) super.getNewLayout();
    }
}
