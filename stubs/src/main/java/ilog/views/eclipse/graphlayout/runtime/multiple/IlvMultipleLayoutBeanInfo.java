/*
 * Stand-in for the graph layout runtime that no package registry serves: the bean properties
 * of the multiple layout (no labeling model).
 */
package ilog.views.eclipse.graphlayout.runtime.multiple;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ParameterBeanInfo;

public class IlvMultipleLayoutBeanInfo extends ParameterBeanInfo {
  public IlvMultipleLayoutBeanInfo() {
    super(IlvMultipleLayout.class, "useDefaultParameters");
  }
}
