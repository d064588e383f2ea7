/*
 * Stand-in for the graph layout runtime that no package registry serves: bean information
 * of the label layout base class.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ParameterBeanInfo;

/** The base class shows only its parameter, not its model or class. */
public class IlvLabelLayoutBeanInfo extends ParameterBeanInfo {
  public IlvLabelLayoutBeanInfo() {
    super(IlvLabelLayout.class, "useDefaultParameters");
  }
}
