/*
 * Stand-in for the graph layout runtime that no package registry serves: a bus layout,
 * written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.bus;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.NodeOrder;

import java.util.Comparator;
import java.util.List;

/**
 * Lines the nodes up, in comparator order, above a horizontal bus that starts at the top-left
 * corner of the graph; each link runs down to the bus, along it and up to its target.
 */
public class IlvBusLayout extends IlvGraphLayout {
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

  private static final float GAP = 20;

  private Comparator<?> nodeComparator;

  public IlvBusLayout() {
    resetParameters();
  }

  @Override
  protected void resetParameters() {
    nodeComparator = null;
  }

  public Comparator<?> getNodeComparator() {
    return nodeComparator;
  }

  /** A predefined order, a caller's comparator of nodes, or null for the model order. */
  public void setNodeComparator(Comparator<?> comparator) {
    nodeComparator = comparator;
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
    List<Object> nodes = NodeOrder.sort(m, LayoutUtil.nodes(m), nodeComparator);
    IlvRect area = LayoutUtil.bounds(m, nodes);
    if (area == null) {
      return;
    }
    float height = 0;
    for (Object node : nodes) {
      height = Math.max(height, m.boundingBox(node).height);
    }
    float bottom = area.y + height;
    float x = area.x;
    for (Object node : nodes) {
      IlvRect r = m.boundingBox(node);
      if (!isPinned(node)) {
        m.moveNode(node, x, bottom - r.height, redraw);
        x += r.width + GAP;
      }
    }
    float bus = bottom + GAP;
    for (Object link : LayoutUtil.links(m)) {
      if (m.getFrom(link) == m.getTo(link)) {
        straighten(m, link, redraw);
        continue;
      }
      IlvRect s = m.boundingBox(m.getFrom(link));
      IlvRect t = m.boundingBox(m.getTo(link));
      float sy = s.y + s.height;
      float ty = t.y + t.height;
      // pinned nodes may hang below the bus: pass under them
      float y = Math.max(bus, Math.max(sy, ty) + GAP);
      reshape(m, link, s.x + s.width / 2, sy, y, t.x + t.width / 2, ty, redraw);
    }
  }
}
