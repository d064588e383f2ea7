/*
 * Stand-in for the graph layout runtime that no package registry serves: a grid layout,
 * written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.grid;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.NodeOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Places the nodes, in comparator order, in cells inside the layout region. Layout modes:
 * 0 equal cells filling rows, 1 equal cells filling columns, 2 rows of cells fitted to each
 * node, 3 columns of fitted cells. Links lose their bends.
 */
public class IlvGridLayout extends IlvGraphLayout {
  public static final Comparator<Object> AUTOMATIC_ORDERING = new NodeOrder(NodeOrder.AUTOMATIC);
  public static final Comparator<Object> ASCENDING_WIDTH = new NodeOrder(NodeOrder.ASCENDING_WIDTH);
  public static final Comparator<Object> DESCENDING_WIDTH =
      new NodeOrder(NodeOrder.DESCENDING_WIDTH);
  public static final Comparator<Object> ASCENDING_HEIGHT =
      new NodeOrder(NodeOrder.ASCENDING_HEIGHT);
  public static final Comparator<Object> DESCENDING_HEIGHT =
      new NodeOrder(NodeOrder.DESCENDING_HEIGHT);
  public static final Comparator<Object> ASCENDING_AREA = new NodeOrder(NodeOrder.ASCENDING_AREA);
  public static final Comparator<Object> DESCENDING_AREA = new NodeOrder(NodeOrder.DESCENDING_AREA);
  public static final Comparator<Object> ASCENDING_INDEX = new NodeOrder(NodeOrder.ASCENDING_INDEX);
  public static final Comparator<Object> DESCENDING_INDEX =
      new NodeOrder(NodeOrder.DESCENDING_INDEX);

  private static final float MARGIN = 10;

  private Comparator<?> nodeComparator;
  private int layoutMode;
  private IlvRect layoutRegion;

  public IlvGridLayout() {
    resetParameters();
  }

  @Override
  protected void resetParameters() {
    nodeComparator = AUTOMATIC_ORDERING;
    layoutMode = 0;
    layoutRegion = new IlvRect(0, 0, 800, 800);
  }

  public Comparator<?> getNodeComparator() {
    return nodeComparator;
  }

  /** A predefined order, a caller's comparator of nodes, or null for the model order. */
  public void setNodeComparator(Comparator<?> comparator) {
    nodeComparator = comparator;
  }

  public int getLayoutMode() {
    return layoutMode;
  }

  public void setLayoutMode(int mode) {
    if (mode < 0 || mode > 3) {
      throw new IllegalArgumentException("Unknown grid layout mode " + mode);
    }
    layoutMode = mode;
  }

  public IlvRect getLayoutRegion() {
    return layoutRegion;
  }

  public void setLayoutRegion(IlvRect region) {
    if (region == null) {
      throw new IllegalArgumentException("The layout region is null");
    }
    layoutRegion = region;
  }

  @Override
  public boolean supportsPreserveFixedNodes() {
    return true;
  }

  @Override
  public boolean supportsPreserveFixedLinks() {
    return true;
  }

  @Override
  protected void layout(IlvGraphModel m, boolean redraw) {
    List<Object> nodes = new ArrayList<Object>();
    for (Object node : LayoutUtil.nodes(m)) {
      if (!isPinned(node)) {
        nodes.add(node);
      }
    }
    nodes = NodeOrder.sort(m, nodes, nodeComparator);
    boolean rows = layoutMode == 0 || layoutMode == 2;
    boolean equalCells = layoutMode < 2;
    IlvRect region = layoutRegion;
    float limit = rows ? region.width : region.height;
    // a runs along a row (or column), b across
    float maxA = 0;
    float maxB = 0;
    for (Object node : nodes) {
      IlvRect r = m.boundingBox(node);
      maxA = Math.max(maxA, rows ? r.width : r.height);
      maxB = Math.max(maxB, rows ? r.height : r.width);
    }
    float a = 0;
    float b = 0;
    float line = 0;
    for (Object node : nodes) {
      IlvRect r = m.boundingBox(node);
      float ownA = rows ? r.width : r.height;
      float ownB = rows ? r.height : r.width;
      float cellA = (equalCells ? maxA : ownA) + 2 * MARGIN;
      float cellB = (equalCells ? maxB : ownB) + 2 * MARGIN;
      if (a > 0 && a + cellA > limit) {
        a = 0;
        b += line;
        line = 0;
      }
      float pa = a + (cellA - ownA) / 2;
      float pb = b + (cellB - ownB) / 2;
      m.moveNode(node, region.x + (rows ? pa : pb), region.y + (rows ? pb : pa), redraw);
      a += cellA;
      line = Math.max(line, cellB);
    }
    for (Object link : LayoutUtil.links(m)) {
      straighten(m, link, redraw);
    }
  }
}
