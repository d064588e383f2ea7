/*
 * Stand-in for the graph layout runtime that no package registry serves: the source of the
 * label descriptors of the annealing label layout.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import java.util.Enumeration;

/** Gives the annealing label layout the descriptor of each label. */
public interface IlvAnnealingLabelDescriptorProvider {
  /** The descriptor of <code>label</code>, or null to leave the label where it is. */
  IlvAnnealingLabelDescriptor getLabelDescriptor(IlvAnnealingLabelLayout layout, Object label);

  /** The labels that belong to <code>obstacle</code>. */
  Enumeration<?> getLabels(IlvAnnealingLabelLayout layout, Object obstacle);
}
