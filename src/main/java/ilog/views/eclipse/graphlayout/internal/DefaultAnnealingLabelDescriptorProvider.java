/*
 * Supplies the annealing label layout with labels and their descriptors by treating the layout's
 * objects as GEF edit parts. getLabels adapts a node to IObstacleEditPart and gathers its labels,
 * and getLabelDescriptor adapts each label to ILabelEditPart and asks it to build the descriptor.
 * One lazily created shared instance serves every caller.
 */
package ilog.views.eclipse.graphlayout.internal;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.labellayout.ILabelEditPart;
import ilog.views.eclipse.graphlayout.labellayout.IObstacleEditPart;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptorProvider;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.gef.EditPart;

/**
 * This class implements the descriptor provider for annealing label layout algorithm.
 */
public class DefaultAnnealingLabelDescriptorProvider implements IlvAnnealingLabelDescriptorProvider {

    private static DefaultAnnealingLabelDescriptorProvider instance;

    /**
     * Returns the implicit singleton instance of the descriptor provider for annealing label layout.
     * @return the provider instance
     */
    public static synchronized DefaultAnnealingLabelDescriptorProvider getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new DefaultAnnealingLabelDescriptorProvider();
        }
        return instance;
    }

    /**
     * The private constructor makes getInstance the only way to obtain a provider.
     */
    private DefaultAnnealingLabelDescriptorProvider() {
    }

    @Override
    public IlvAnnealingLabelDescriptor getLabelDescriptor(IlvAnnealingLabelLayout layout, Object label) {
        if (!(label instanceof EditPart)) {
            throw new IllegalArgumentException(GraphLayoutMessages.DefaultAnnealingLabelDescriptorProvider_LabelNotEditPartException);
        }
        // Building the descriptor is left entirely to the label's ILabelEditPart adapter.
        return ((ILabelEditPart) ((EditPart) label).getAdapter(ILabelEditPart.class)).createLabelDescriptor();
    }

    @Override
    public Enumeration<?> getLabels(IlvAnnealingLabelLayout layout, Object node) {
        if (!(node instanceof EditPart)) {
            throw new IllegalArgumentException(GraphLayoutMessages.DefaultAnnealingLabelDescriptorProvider_ObstacleNotEditPartException);
        }
        Vector<Object> v = new Vector<Object>();
        IObstacleEditPart oep = (IObstacleEditPart) ((EditPart) node).getAdapter(IObstacleEditPart.class);
        // A node with no obstacle adapter, or with a null label list, yields an empty enumeration
        // instead of an error.
        if (oep != null) {
            if (oep.getLabels() != null) {
                v.addAll(oep.getLabels());
            }
        }
        // The enumeration runs over the new Vector, so later changes to the edit part's label list
        // do not affect it.
        return v.elements();
    }

}
