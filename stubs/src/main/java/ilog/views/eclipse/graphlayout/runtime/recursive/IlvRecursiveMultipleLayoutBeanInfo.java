/*
 * Stand-in for the graph layout runtime that no package registry serves: the bean properties
 * of the recursive multiple layout (no labeling model).
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ParameterBeanInfo;

public class IlvRecursiveMultipleLayoutBeanInfo extends ParameterBeanInfo {
  public IlvRecursiveMultipleLayoutBeanInfo() {
    super(IlvRecursiveMultipleLayout.class, "useDefaultParameters");
  }
}
