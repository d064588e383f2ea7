/*
 * Stand-in for the graph layout runtime that no package registry serves: the bean properties
 * of the recursive layout.
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ParameterBeanInfo;

public class IlvRecursiveLayoutBeanInfo extends ParameterBeanInfo {
  public IlvRecursiveLayoutBeanInfo() {
    super(IlvRecursiveLayout.class, "useDefaultParameters");
  }
}
