package ilog.views.eclipse.graphlayout.internal;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.AbstractGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtilGL4EHook;

import java.util.Enumeration;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * This class provides support for handling recursive layout on a graph
 * from an Eclipse RCP application.
 * The user should not directly use this class. This class
 * must be public because the methods are
 * accessed by other classes outside this package.
 */
public final class LayoutUtil implements LayoutUtilGL4EHook
{
  /**
   * Installs this hook for handling recursive layout to graphlayout runtime.
   */
  public static void install()
  {
    // The hook is installed only when none is set, so an existing hook is kept.
    if (ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil.gl4eHook 
     == null)
    {
      ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil.
        gl4eHook = new LayoutUtil();
    }
  }
  /**
   * Fixes the margins of the given subgraph.
   * @param model The graph model.
   * @param subgraph The subgraph.
   */
  public void fixSubgraphMargins(IlvGraphModel model, Object subgraph)
  {
    // Without an anchor point, the subgraph is finally moved to the origin of its expanded
    // contents bounds.
    fixSubgraphMargins(model, subgraph, null);
  }
  
  
  /**
   * Fixes the margins of the given subgraph considering that the
   * top left corner is momentarily anchored to a given anchor point.
   * <p>
   * The margins of the given subgraph are resized so that
   * after layout the margins correctly reflect the size of
   * the subgraph's insets.
   * @param model The graph model.
   * @param subgraph The subgraph.
   * @param point The anchor point.
   */
  public static void fixSubgraphMargins(IlvGraphModel model,
    Object subgraph, IlvPoint point)
  {
    // The model must be an AbstractGraphModel and the subgraph a GraphicalEditPart; other types
    // fail with ClassCastException.
    AbstractGraphModel thisGraphModel =
      (AbstractGraphModel)model;
    AbstractGraphModel parentModel = (AbstractGraphModel)
      thisGraphModel.getParentModel();
    // A model without a parent is the top-level graph, which has no subgraph margins to fix.
    if (parentModel == null) return;
    GraphicalEditPart containerPart = (GraphicalEditPart) subgraph;
    IFigure containerFigure = containerPart.getFigure();
    Insets subgraphInsets = containerFigure.getInsets();

    // The contents are measured before the resize request runs and measured again after it. The
    // difference drives the shift below.
    PrecisionRectangle subgraphBounds = 
      getContentsBounds(thisGraphModel, containerPart);
    // Expands the sub graph bounds according to the insets of the
    // sub graph figure.
    PrecisionRectangle expandedSubgraphBounds = 
      new PrecisionRectangle(subgraphBounds);
    expandBounds(expandedSubgraphBounds, subgraphInsets);
    // Then computes the top left corners considering the figure insets:
    PrecisionRectangle topLeftCornersInSubgraphBounds =
      new PrecisionRectangle(
        AbstractGraphModel.getBounds(containerFigure));
    PrecisionRectangle topLeftCornersInExpandedSubgraphBounds =
        new PrecisionRectangle(expandedSubgraphBounds);
    // Both rectangles are converted to absolute coordinates, so the resize compares sizes in one
    // coordinate system.
    containerFigure.translateToAbsolute(topLeftCornersInSubgraphBounds);
    containerFigure.translateToAbsolute(topLeftCornersInExpandedSubgraphBounds);
    // Resizes the sub graph so that its layout returns the right figure bounds.
    resizeSubgraph(containerPart, topLeftCornersInSubgraphBounds,
      topLeftCornersInExpandedSubgraphBounds, parentModel);
    // Computes the change in the subgraph bounds.
    AbstractGraphModel.translateToTopLevel(
      containerPart, subgraphBounds);
    AbstractGraphModel.translateToTopLevel(
      containerPart, expandedSubgraphBounds);
    // This is the offset between the contents and the expanded bounds in top-level coordinates.
    // With a left inset of 5 and no scaling, xDelta is 5.
    double xDelta = subgraphBounds.preciseX - expandedSubgraphBounds.preciseX;
    double yDelta = subgraphBounds.preciseY - expandedSubgraphBounds.preciseY;

    // Gets the new contents bounds.
    PrecisionRectangle newSubgraphBounds = 
      getContentsBounds(thisGraphModel, containerPart);
    PrecisionRectangle newTopLeftCorners = 
        new PrecisionRectangle(AbstractGraphModel.
            getBounds(containerFigure));
    // Computes the change in location that should be
    // imposed to the node locations so that this node remains at the
    // same place after the layout.
    AbstractGraphModel.translateToTopLevel(containerPart, newSubgraphBounds);
    AbstractGraphModel.translateToTopLevel(containerPart, newTopLeftCorners);
    // Computes the final change that should be applied.
    // The top left corner x value after layout should be
    // the topLeftCorner.preciseX + xDelta.
    // Therefore, the change should be of
    // topLeftCorner.preciseX + xDelta - newSubgraphBounds.preciseX
    // And this value should be applied to the node location.
    float xChange = 
      (float)(newTopLeftCorners.preciseX + xDelta - newSubgraphBounds.preciseX);
    float yChange = 
      (float)(newTopLeftCorners.preciseY + yDelta - newSubgraphBounds.preciseY);
    // Every node and then every link is shifted by the same change. For example, a new top-left x
    // of 100, xDelta 5 and new contents x 90 give xChange 15.
    Enumeration nodes = thisGraphModel.getNodes();
    
    while (nodes.hasMoreElements())
    {
      Object node = nodes.nextElement();
      IlvRect nodeBounds = thisGraphModel.boundingBox(node);
      thisGraphModel.moveNode(node, nodeBounds.x + xChange,
          nodeBounds.y + yChange, true);
    }
    thisGraphModel.shiftAllLinksBy(containerPart, xChange, yChange, false);
    // expandedSubgraphBounds is in top-level coordinates here, after the translation above.
    if (point != null)
      parentModel.moveNode(subgraph, point.x, point.y, true);
    else
      parentModel.moveNode(subgraph, expandedSubgraphBounds.x,
        expandedSubgraphBounds.y, true);
  }
  
  /**
   * Resizes the given subgraphEditPart so that its top left corner
   * goes from the {@code originalBound.preciseX, originalBound.preciseY}
   * to {@code resizedBound.preciseX, resizedBound.preciseY}
   * and the bottom right corner changes from
   * {@code originalBound.preciseX + originalBound.preciseW,
   *    originalBound.preciseY + originalBound.preciseH}
   * to
   * {@code resizedBound.preciseX + resizedBound.preciseW,
   *    resizedBound.preciseY + resizedBound.preciseH}
   * @param subgraphEditPart The sub graph that is resized.
   * @param originalBound The original bounds of the figure represented by the
   * sub graph.
   * @param resizedBound The resulting bounds of the figure.
   * @param graphModel The graph model that owns the sub graph edit part.
   */
  public static void resizeSubgraph(GraphicalEditPart subgraphEditPart,
      PrecisionRectangle originalBound,
      PrecisionRectangle resizedBound,
      AbstractGraphModel graphModel)
  {
    // Only the size delta is set. An original 100x50 resized to 110x60 gives a delta of (10, 10).
    // The request runs through the graph model.
    ChangeBoundsRequest resizeRequest = new ChangeBoundsRequest("resize");
    resizeRequest.setConstrainedResize(true);
    resizeRequest.setConstrainedMove(false);
    resizeRequest.setSizeDelta(new PrecisionDimension(
        resizedBound.preciseWidth - originalBound.preciseWidth,
        resizedBound.preciseHeight - originalBound.preciseHeight));
    graphModel.executeRequest(subgraphEditPart, resizeRequest);
  }
  
  /**
   * Gets the top-left corner bounds of the elements in the subgraph.
   * These bounds are in the graph part coordinate system.
   * @param model The graph model that contains the graph part.
   * @param containerPart The containerPart that is considered.
   * @return The top-left corners bound of the given containerPart.
   */
  public static PrecisionRectangle getContentsBounds(AbstractGraphModel model,
      GraphicalEditPart containerPart)
  {
    PrecisionRectangle subgraphBounds = null;
    GraphicalEditPart firstChildPart = null;
    List children = containerPart.getChildren();
    // Takes the union of the child figures' bounds, remembering the first child for the link
    // translation below.
    for (Object o : children)
    {
      GraphicalEditPart p =(GraphicalEditPart)o;
      IFigure f = p.getFigure();
      PrecisionRectangle bounds =
          new PrecisionRectangle(AbstractGraphModel.getBounds(f));
      if (subgraphBounds == null)
      {
        subgraphBounds = new PrecisionRectangle(bounds);
        firstChildPart = p;
      }
      else
      subgraphBounds.union(bounds);
    }
    // Link bounds are added only when there is at least one child, because they are translated
    // from top-level coordinates through the first child.
    if (subgraphBounds != null)
    {
      // Now looks for underlying links/interlinks bounds
      Enumeration links = model.getLinks();
      while (links.hasMoreElements())
      {
        IlvRect bounds = model.boundingBox(links.nextElement());
        PrecisionRectangle prect = new PrecisionRectangle();
        prect.preciseX = bounds.x;
        prect.preciseY = bounds.y;
        prect.preciseWidth = bounds.width;
        prect.preciseHeight = bounds.height;
        // Syncs the integer fields with the precise values before the union.
        prect.updateInts();
        
        subgraphBounds.union((PrecisionRectangle)
          AbstractGraphModel.translateFromTopLevel(firstChildPart, prect));
      }
      links = model.getInterGraphLinks();
      while (links.hasMoreElements())
      {
        IlvRect bounds = model.boundingBox(links.nextElement());
        PrecisionRectangle prect = new PrecisionRectangle();
        prect.preciseX = bounds.x;
        prect.preciseY = bounds.y;
        prect.preciseWidth = bounds.width;
        prect.preciseHeight = bounds.height;
        prect.updateInts();
        subgraphBounds.union((PrecisionRectangle)
          AbstractGraphModel.translateFromTopLevel(firstChildPart, prect));
      }
    }
    // An empty subgraph gets its figure's minimum size at (0, 0).
    if (subgraphBounds == null)
    {
      Dimension minimumSize = containerPart.getFigure().getMinimumSize();
      subgraphBounds = 
        new PrecisionRectangle(new Rectangle(0, 0,
          minimumSize.width, minimumSize.height));
    }
    IFigure containerFigure = containerPart.getFigure();
    // The result is converted from the container's coordinates to its parent's.
    containerFigure.translateToParent(subgraphBounds);
    return subgraphBounds;
  }
  
  /**
   * Prints debug information. This method should not be used in a
   * production environment.
   * @param comment The comment to be logged.
   * @param containerPart The graph container's part.
   * @param model The graph model.
   */
  public static void debugPrintSubgraph(String comment,
    GraphicalEditPart containerPart, IlvGraphModel model)
  {
    AbstractGraphModel thisGraphModel = (AbstractGraphModel)model;
    // Writes to standard error.
    System.err.println(comment);
    IFigure containerFigure = containerPart.getFigure();
    PrecisionRectangle subgraphBounds = new PrecisionRectangle(
        AbstractGraphModel.getBounds(containerFigure));
    System.err.println("Subgraph in local coord " + subgraphBounds);
    AbstractGraphModel.translateToTopLevel(containerPart, subgraphBounds);
    System.err.println("Subgraph in top level coord " + subgraphBounds);
    thisGraphModel.debugPrintSubgraph(" ", containerPart, thisGraphModel);
  }
  
  /**
   * Expands the given rectangle by the given insets.
   * @param rectangle The rectangle to be expanded.
   * @param toExpand The insets used for the expansion.
   */
  public static void expandBounds(PrecisionRectangle rectangle,
      Insets toExpand)
  {
    // getWidth and getHeight sum the opposite insets. For example, (10, 10, 100, 50) with top 2,
    // left 3, bottom 4, right 5 becomes (7, 8, 108, 56).
    rectangle.preciseX -= toExpand.left;
    rectangle.preciseY -= toExpand.top;
    rectangle.preciseHeight += toExpand.getHeight();
    rectangle.preciseWidth += toExpand.getWidth();
    // Keeps the integer fields consistent with the precise values.
    rectangle.updateInts();
  }
}
