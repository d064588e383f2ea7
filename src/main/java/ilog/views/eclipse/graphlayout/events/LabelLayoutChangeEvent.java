package ilog.views.eclipse.graphlayout.events;

import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;

/**
 * {@link LayoutChangeEvent} for label layout, i.e. for the objects that
 * inherit from {@link IlvLabelLayout}.
 * @see LayoutChangeEvent
 *
 */
public class LabelLayoutChangeEvent extends LayoutChangeEvent {

    private static final long serialVersionUID = 5100616876308421476L;

    /**
     * Constructs a new label layout change event.
     *
     * @param source the source of the event
     * @param oldLabelLayout the old label layout object
     * @param newLabelLayout the new label layout object
     */
    public LabelLayoutChangeEvent(ILayoutSource source,
                                  IlvLabelLayout oldLabelLayout,
                                  IlvLabelLayout newLabelLayout) {
        // Either layout may be null; only a null source is rejected.
        super(source, oldLabelLayout, newLabelLayout);
    }

    @Override
    public IlvLabelLayout getOldLayout() {
        // The cast cannot fail, since the constructor accepts only IlvLabelLayout values; the
        // result may be null.
        return (IlvLabelLayout) super.getOldLayout();
    }

    @Override
    public IlvLabelLayout getNewLayout() {
        return (IlvLabelLayout) super.getNewLayout();
    }
}
