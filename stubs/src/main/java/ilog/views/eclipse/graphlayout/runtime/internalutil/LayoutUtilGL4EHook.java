/*
 * Stand-in for the graph layout runtime that no package registry serves: the hook the
 * plug-in installs to fit a subgraph around its new contents.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

public interface LayoutUtilGL4EHook {
  /** Fits the subgraph, whose contents <code>model</code> holds, around them. */
  void fixSubgraphMargins(IlvGraphModel model, Object subgraph);
}
