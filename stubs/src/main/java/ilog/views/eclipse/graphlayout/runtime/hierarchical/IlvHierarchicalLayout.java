/*
 * Stand-in for the graph layout runtime that no package registry serves: a hierarchical
 * layout, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Puts each node one level below the lowest node linking to it (links closing a cycle are
 * ignored), the nodes of a level side by side and ordered after the nodes above them, each
 * level centered, from the top-left corner of the graph. Downward links are routed in
 * orthogonal steps, the others lose their bends. In recursive layout mode it lays out the
 * nested graphs too.
 */
public class IlvHierarchicalLayout extends IlvGraphLayout {
  private static final float NODE_GAP = 20;
  private static final float LEVEL_GAP = 40;

  private boolean recursiveLayoutMode;

  public IlvHierarchicalLayout() {
    resetParameters();
  }

  @Override
  protected void resetParameters() {
    recursiveLayoutMode = false;
  }

  public boolean isRecursiveLayoutMode() {
    return recursiveLayoutMode;
  }

  public void setRecursiveLayoutMode(boolean recursive) {
    recursiveLayoutMode = recursive;
  }

  @Override
  public IlvGraphLayoutReport performLayout(boolean force, boolean redraw, boolean traverse) {
    return super.performLayout(force, redraw, traverse || recursiveLayoutMode);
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
    List<Object> nodes = LayoutUtil.nodes(m);
    IlvRect area = LayoutUtil.bounds(m, nodes);
    if (area == null) {
      return;
    }
    Map<Object, IlvRect> box = new HashMap<Object, IlvRect>();
    for (Object n : nodes) {
      box.put(n, m.boundingBox(n));
    }
    // depth-first search: reverse post-order is a topological order without the back links
    Map<Object, Integer> state = new HashMap<Object, Integer>();
    Set<Object> backLinks = new HashSet<Object>();
    List<Object> order = new ArrayList<Object>();
    for (Object n : nodes) {
      if (!state.containsKey(n)) {
        visit(m, n, box, state, backLinks, order);
      }
    }
    Collections.reverse(order);
    Map<Object, Integer> level = new HashMap<Object, Integer>();
    List<List<Object>> rows = new ArrayList<List<Object>>();
    for (Object u : order) {
      Integer l = level.get(u);
      if (l == null) {
        level.put(u, l = 0);
      }
      while (rows.size() <= l) {
        rows.add(new ArrayList<Object>());
      }
      rows.get(l).add(u);
      for (Enumeration<?> e = m.getLinksFrom(u); e.hasMoreElements();) {
        Object link = e.nextElement();
        Object v = m.getTo(link);
        if (box.containsKey(v) && !backLinks.contains(link)) {
          Integer lv = level.get(v);
          level.put(v, Math.max(lv == null ? 0 : lv, l + 1));
        }
      }
    }
    float maxWidth = 0;
    for (List<Object> row : rows) {
      maxWidth = Math.max(maxWidth, rowWidth(row, box));
    }
    Map<Object, Float> center = new HashMap<Object, Float>();
    List<Float> bottom = new ArrayList<Float>();
    float y = area.y;
    for (List<Object> row : rows) {
      sortByPredecessors(m, row, center);
      float x = area.x + (maxWidth - rowWidth(row, box)) / 2;
      float height = 0;
      for (Object n : row) {
        IlvRect b = box.get(n);
        if (!isPinned(n)) {
          m.moveNode(n, x, y, redraw);
          center.put(n, x + b.width / 2);
        } else {
          center.put(n, b.x + b.width / 2);
        }
        x += b.width + NODE_GAP;
        height = Math.max(height, b.height);
      }
      bottom.add(y + height);
      y += height + LEVEL_GAP;
    }
    for (Object link : LayoutUtil.links(m)) {
      Object from = m.getFrom(link);
      Object to = m.getTo(link);
      if (!backLinks.contains(link) && level.get(to) > level.get(from)) {
        IlvRect s = m.boundingBox(from);
        IlvRect t = m.boundingBox(to);
        float midY = Math.max(bottom.get(level.get(from)), s.y + s.height) + LEVEL_GAP / 2;
        reshape(m, link, s.x + s.width / 2, s.y + s.height, midY, t.x + t.width / 2, t.y, redraw);
      } else {
        straighten(m, link, redraw);
      }
    }
  }

  private void visit(IlvGraphModel m, Object u, Map<Object, IlvRect> box,
      Map<Object, Integer> state, Set<Object> backLinks, List<Object> order) {
    state.put(u, 1);
    for (Enumeration<?> e = m.getLinksFrom(u); e.hasMoreElements();) {
      Object link = e.nextElement();
      Object v = m.getTo(link);
      if (!box.containsKey(v)) {
        continue;
      }
      Integer s = state.get(v);
      if (s == null) {
        visit(m, v, box, state, backLinks, order);
      } else if (s == 1) {
        backLinks.add(link);
      }
    }
    state.put(u, 2);
    order.add(u);
  }

  private static float rowWidth(List<Object> row, Map<Object, IlvRect> box) {
    float w = NODE_GAP * (row.size() - 1);
    for (Object n : row) {
      w += box.get(n).width;
    }
    return w;
  }

  /** Orders a level by the mean center of the placed nodes linking to each node. */
  private static void sortByPredecessors(IlvGraphModel m, List<Object> row,
      Map<Object, Float> center) {
    final Map<Object, Float> key = new HashMap<Object, Float>();
    for (Object n : row) {
      float sum = 0;
      int count = 0;
      for (Enumeration<?> e = m.getLinksTo(n); e.hasMoreElements();) {
        Float c = center.get(m.getFrom(e.nextElement()));
        if (c != null) {
          sum += c;
          count++;
        }
      }
      key.put(n, count > 0 ? sum / count : Float.NaN);
    }
    List<Object> placed = new ArrayList<Object>();
    for (Object n : row) {
      if (!Float.isNaN(key.get(n))) {
        placed.add(n);
      }
    }
    placed.sort((a, b) -> Float.compare(key.get(a), key.get(b)));
    // nodes without placed predecessors keep their slots
    for (int i = 0, j = 0; i < row.size(); i++) {
      if (!Float.isNaN(key.get(row.get(i)))) {
        row.set(i, placed.get(j++));
      }
    }
  }
}
