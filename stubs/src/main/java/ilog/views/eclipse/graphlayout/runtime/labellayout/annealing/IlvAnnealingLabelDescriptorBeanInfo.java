/*
 * Stand-in for the graph layout runtime that no package registry serves: bean information of
 * the label descriptor base class.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ParameterBeanInfo;

/** Shows the placement parameters only, not the related obstacle or class. */
public class IlvAnnealingLabelDescriptorBeanInfo extends ParameterBeanInfo {
  public IlvAnnealingLabelDescriptorBeanInfo() {
    super(IlvAnnealingLabelDescriptor.class, "distance");
  }
}
