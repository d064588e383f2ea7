/*
 * Stand-in for the graph layout runtime that no package registry serves: the correction a
 * recursive layout applies to a subgraph after laying out its contents.
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;

public interface IlvSubgraphCorrectionInterface {
  /**
   * Called after <code>layout</code> laid out the contents of <code>subgraph</code>, whose box
   * in its parent graph was <code>rect</code> before.
   */
  void correct(Object subgraph, IlvGraphLayout layout, IlvRect rect,
      boolean checkThreadCancellation);
}
