/*
 * Stand-in for the graph layout runtime that no package registry serves: bean information of
 * the annealing label layout.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ParameterBeanInfo;

/** Shows the parameters only, not the descriptor provider, model or class. */
public class IlvAnnealingLabelLayoutBeanInfo extends ParameterBeanInfo {
  public IlvAnnealingLabelLayoutBeanInfo() {
    super(IlvAnnealingLabelLayout.class, "useDefaultParameters", "labelOffset", "obstacleOffset");
  }
}
