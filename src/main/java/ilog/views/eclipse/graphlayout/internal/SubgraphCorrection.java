package ilog.views.eclipse.graphlayout.internal;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvSubgraphCorrectionInterface;

/**
 * Corrects the subgraph's insets after an individual subgraph
 * layout.
 */
public class SubgraphCorrection implements IlvSubgraphCorrectionInterface 
{
  /**
   * Created lazily by getInstance and shared by all callers.
   */
  private static IlvSubgraphCorrectionInterface subgraphCorrectionInterface = 
    null;
  
  /**
   * @return The singleton instance for the 
   *                 subgraph correction interface.
   */
  public static synchronized IlvSubgraphCorrectionInterface getInstance()
  {
    // Synchronization keeps concurrent first calls from creating two instances.
    if (subgraphCorrectionInterface == null)
      subgraphCorrectionInterface = new SubgraphCorrection();
    return subgraphCorrectionInterface;
  }
  
  /**
   * Private constructor to ensure that only one instance
   * is created by this singleton.
   */
  private SubgraphCorrection()
  {    
  }

  public void correct(Object subgraph, IlvGraphLayout layout, 
      IlvRect layoutRectangle, boolean checkThreadCancellation)
  {
    // The subgraph is anchored at the top-left corner of the layout rectangle.
    IlvPoint origin = new IlvPoint(layoutRectangle.x, layoutRectangle.y);
    LayoutUtil.fixSubgraphMargins(
        layout.getGraphModel(), subgraph, origin);
  }
}
