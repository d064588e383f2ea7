package ilog.views.eclipse.graphlayout.events;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;

/**
 * {@link LayoutChangeEvent} for link layout, i.e. for the link layout
 * objects that inherit from {@link IlvGraphLayout}.
 * @see LayoutChangeEvent
 *
 */
public class LinkLayoutChangeEvent extends LayoutChangeEvent {

    private static final long serialVersionUID = -578003277574821453L;

    /**
     * Constructs a new link layout change event.
     *
     * @param source the source of the event
     * @param oldLinkLayout the old link layout object
     * @param newLinkLayout the new link layout object
     */
    public LinkLayoutChangeEvent(ILayoutSource source,
                                 IlvGraphLayout oldLinkLayout,
                                 IlvGraphLayout newLinkLayout) {
        // Either layout may be null; only a null source is rejected.
        super(source, oldLinkLayout, newLinkLayout);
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
