package ilog.views.eclipse.graphlayout.events;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;

import java.util.EventObject;

/**
 * {@link java.util.EventObject} class that represents a layout change event for
 * an {@link ILayoutSource}. This event indicates that a new layout is set.
 * @see ILayoutSource
 * 
 */
public abstract class LayoutChangeEvent extends EventObject {

    private static final long serialVersionUID = 7418627728688586478L;

    /**
     * Untyped here so each subclass can narrow the getters to its own layout type.
     */
    private Object oldLayout;

    private Object newLayout;

    /**
     * Constructs a new layout change event.
     *
     * @param source the source of the event
     * @param oldLayout the old layout object
     * @param newLayout the new layout object
     *
     * @throws IllegalArgumentException if the source is
     *        <code>null</code>.
     */
    public LayoutChangeEvent(ILayoutSource source,
                             Object oldLayout,
                             Object newLayout) {
        // A null source ends in IllegalArgumentException, so getSource is never null.
        super(source);
        if (source == null) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutChangeEvent_NullLayoutSourceException);
        }
        // References are kept as given, not copied, and either may be null.
        this.oldLayout = oldLayout;
        this.newLayout = newLayout;
    }

    /**
     * Gets the old layout.
     * @return the old layout
     */
    public Object getOldLayout() {
        return oldLayout;
    }

    /**
     * Gets the new layout.
     * @return the new layout
     */
    public Object getNewLayout() {
        return newLayout;
    }
}
