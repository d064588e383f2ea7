/*
 * Stand-in for the graph layout runtime that no package registry serves: a tree layout,
 * written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a spanning forest along the link directions (roots: nodes no link enters), puts the
 * nodes of a level side by side, each parent centered over its subtree, from the top-left
 * corner of the graph, and routes tree links down in orthogonal steps; other links lose their
 * bends. In recursive leaf layout mode it lays out the nested graphs too.
 */
public class IlvTreeLayout extends IlvGraphLayout {
  /**
   * The sibling and level gaps are fixed in this stub, whereas the library's tree layout lets them
   * be set through parameters such as its sibling offset and parent-child offset.
   */
  private static final float SIBLING_GAP = 20;
  private static final float LEVEL_GAP = 40;

  private boolean recursiveLeafLayoutMode;

  public IlvTreeLayout() {
    resetParameters();
  }

  @Override
  protected void resetParameters() {
    recursiveLeafLayoutMode = false;
  }

  public boolean isRecursiveLeafLayoutMode() {
    return recursiveLeafLayoutMode;
  }

  public void setRecursiveLeafLayoutMode(boolean recursive) {
    recursiveLeafLayoutMode = recursive;
  }

  @Override
  public IlvGraphLayoutReport performLayout(boolean force, boolean redraw, boolean traverse) {
    return super.performLayout(force, redraw, traverse || recursiveLeafLayoutMode);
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
    new Run(m, redraw).layout();
  }

  /** The state of one run on one graph. */
  private final class Run {
    final IlvGraphModel m;
    final boolean redraw;
    final Map<Object, IlvRect> box = new HashMap<Object, IlvRect>();
    final Map<Object, Integer> level = new HashMap<Object, Integer>();
    final Map<Object, List<Object>> children = new HashMap<Object, List<Object>>();
    final Map<Object, Float> width = new HashMap<Object, Float>();
    final Set<Object> treeLinks = new HashSet<Object>();
    final List<Float> levelY = new ArrayList<Float>();

    Run(IlvGraphModel m, boolean redraw) {
      this.m = m;
      this.redraw = redraw;
    }

    void layout() {
      List<Object> nodes = LayoutUtil.nodes(m);
      IlvRect area = LayoutUtil.bounds(m, nodes);
      if (area == null) {
        return;
      }
      for (Object n : nodes) {
        box.put(n, m.boundingBox(n));
      }
      List<Object> candidates = new ArrayList<Object>();
      for (Object n : nodes) {
        if (!hasParent(n)) {
          candidates.add(n);
        }
      }
      candidates.addAll(nodes); // nodes on cycles only
      List<Object> roots = new ArrayList<Object>();
      for (Object r : candidates) {
        if (!level.containsKey(r)) {
          roots.add(r);
          span(r);
        }
      }
      List<Float> heights = new ArrayList<Float>();
      for (Object n : nodes) {
        int l = level.get(n);
        while (heights.size() <= l) {
          heights.add(0f);
        }
        heights.set(l, Math.max(heights.get(l), box.get(n).height));
      }
      // Levels always run downward from the top of the graph in this stub, whereas the library's
      // tree layout has a settable flow direction.
      float y = area.y;
      for (float h : heights) {
        levelY.add(y);
        y += h + LEVEL_GAP;
      }
      float x = area.x;
      for (Object r : roots) {
        place(r, x);
        x += width(r) + SIBLING_GAP;
      }
      for (Object link : LayoutUtil.links(m)) {
        if (treeLinks.contains(link)) {
          IlvRect s = m.boundingBox(m.getFrom(link));
          IlvRect t = m.boundingBox(m.getTo(link));
          reshape(m, link, s.x + s.width / 2, s.y + s.height, (s.y + s.height + t.y) / 2,
              t.x + t.width / 2, t.y, redraw);
        } else {
          straighten(m, link, redraw);
        }
      }
    }

    boolean hasParent(Object n) {
      for (Enumeration<?> e = m.getLinksTo(n); e.hasMoreElements();) {
        Object from = m.getFrom(e.nextElement());
        if (from != n && box.containsKey(from)) {
          return true;
        }
      }
      return false;
    }

    /** Breadth-first spanning tree from the root over the nodes not reached yet. */
    void span(Object root) {
      level.put(root, 0);
      Deque<Object> queue = new ArrayDeque<Object>();
      queue.add(root);
      while (!queue.isEmpty()) {
        Object u = queue.poll();
        List<Object> kids = new ArrayList<Object>();
        children.put(u, kids);
        for (Enumeration<?> e = m.getLinksFrom(u); e.hasMoreElements();) {
          Object link = e.nextElement();
          Object v = m.getTo(link);
          if (box.containsKey(v) && !level.containsKey(v)) {
            level.put(v, level.get(u) + 1);
            kids.add(v);
            treeLinks.add(link);
            queue.add(v);
          }
        }
      }
    }

    float width(Object n) {
      Float w = width.get(n);
      if (w == null) {
        float sum = kidsWidth(n);
        w = Math.max(box.get(n).width, sum);
        width.put(n, w);
      }
      return w;
    }

    float kidsWidth(Object n) {
      List<Object> kids = children.get(n);
      float sum = kids.isEmpty() ? 0 : SIBLING_GAP * (kids.size() - 1);
      for (Object k : kids) {
        sum += width(k);
      }
      return sum;
    }

    void place(Object n, float left) {
      float w = width(n);
      IlvRect b = box.get(n);
      if (!isPinned(n)) {
        m.moveNode(n, left + (w - b.width) / 2, levelY.get(level.get(n)), redraw);
      }
      float x = left + (w - kidsWidth(n)) / 2;
      for (Object k : children.get(n)) {
        place(k, x);
        x += width(k) + SIBLING_GAP;
      }
    }
  }
}
