/*
 * Stand-in for the graph layout runtime that no package registry serves: the bean properties
 * of every graph layout (no class, model or report).
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ParameterBeanInfo;

public class IlvGraphLayoutBeanInfo extends ParameterBeanInfo {
  public IlvGraphLayoutBeanInfo() {
    super(IlvGraphLayout.class, "useDefaultParameters");
  }
}
