/*
 * Stand-in for the graph layout runtime that no package registry serves: a layout of nested
 * graphs, one layout per graph, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attached to the top-level model, it lays out the nested graphs bottom-up, each with its own
 * layout (key null: the top level), corrects each subgraph after its contents are laid out, and
 * makes the links between the nested graphs of a laid out graph straight, all inside one
 * beforeLayout / afterLayout bracket of the top-level model.
 */
public class IlvRecursiveLayout extends IlvGraphLayout {
  private final Map<Object, IlvGraphLayout> layouts = new HashMap<Object, IlvGraphLayout>();
  private IlvSubgraphCorrectionInterface correction;

  public IlvSubgraphCorrectionInterface getSubgraphCorrectionInterface() {
    return correction;
  }

  public void setSubgraphCorrectionInterface(IlvSubgraphCorrectionInterface correction) {
    this.correction = correction;
  }

  /** Sets the layout of a nested graph (null: the top level); null removes it. */
  public void setLayout(Object subgraph, IlvGraphLayout layout) {
    if (layout == null) {
      layouts.remove(subgraph);
    } else {
      layouts.put(subgraph, layout);
      attach(subgraph, layout);
    }
  }

  /** The layout of a nested graph (null: the top level), or null. */
  public IlvGraphLayout getLayout(Object subgraph) {
    return layouts.get(subgraph);
  }

  /** Also attaches each graph's layout to that graph's model. */
  @Override
  public void attach(IlvGraphModel model) {
    super.attach(model);
    for (Map.Entry<Object, IlvGraphLayout> e : layouts.entrySet()) {
      attach(e.getKey(), e.getValue());
    }
  }

  @Override
  public void detach() {
    for (IlvGraphLayout layout : layouts.values()) {
      layout.detach();
    }
    super.detach();
  }

  private IlvGraphModel modelOf(Object subgraph) {
    IlvGraphModel root = getGraphModel();
    return subgraph == null || root == null ? root : root.getGraphModel(subgraph);
  }

  private void attach(Object subgraph, IlvGraphLayout layout) {
    IlvGraphModel model = modelOf(subgraph);
    if (model != null) {
      layout.attach(model);
    }
  }

  /** Lays out all the graphs; nested graphs are always laid out, whatever traverse is. */
  @Override
  public IlvGraphLayoutReport performLayout(boolean force, boolean redraw, boolean traverse) {
    return performLayout(null, force, redraw, traverse);
  }

  /**
   * Lays out the given nested graph (null: the top level) and the graphs nested in it, then
   * corrects the subgraphs holding it.
   */
  public IlvGraphLayoutReport performLayout(Object subgraph, boolean force, boolean redraw,
      boolean traverse) {
    IlvGraphModel root = getGraphModel();
    if (root == null) {
      throw new IllegalStateException("The layout is not attached to a graph model");
    }
    List<Object> path = new ArrayList<Object>();
    if (subgraph != null && !find(root, subgraph, path)) {
      throw new IllegalArgumentException("Not a graph nested in the model: " + subgraph);
    }
    IlvGraphLayoutReport report = new IlvGraphLayoutReport();
    root.beforeLayout(this, true);
    try {
      List<IlvRect> boxes = new ArrayList<IlvRect>();
      IlvGraphModel m = root;
      for (Object s : path) {
        boxes.add(m.boundingBox(s));
        m = m.getGraphModel(s);
      }
      layoutTree(subgraph, m, redraw);
      for (int i = path.size() - 1; i >= 0; i--) {
        correct(path.get(i), boxes.get(i));
      }
      graphsPlaced(subgraph, m, redraw);
      report.setCode(IlvGraphLayoutReport.LAYOUT_DONE);
    } finally {
      root.afterLayout(this, report, true);
    }
    return report;
  }

  /** Called once the graph and the graphs nested in it are laid out, inside the bracket. */
  protected void graphsPlaced(Object graph, IlvGraphModel m, boolean redraw) {
  }

  /**
   * Finds the subgraphs leading from the model down to the target (a subgraph or its model),
   * in that order.
   */
  private static boolean find(IlvGraphModel m, Object target, List<Object> path) {
    for (Enumeration<?> e = m.getSubgraphs(); e.hasMoreElements();) {
      Object s = e.nextElement();
      path.add(s);
      IlvGraphModel child = m.getGraphModel(s);
      if (s == target || child == target || find(child, target, path)) {
        return true;
      }
      path.remove(path.size() - 1);
    }
    return false;
  }

  private void layoutTree(Object graph, IlvGraphModel m, boolean redraw) {
    for (Enumeration<?> e = m.getSubgraphs(); e.hasMoreElements();) {
      Object s = e.nextElement();
      IlvRect box = m.boundingBox(s);
      layoutTree(s, m.getGraphModel(s), redraw);
      correct(s, box);
    }
    IlvGraphLayout layout = layouts.get(graph);
    if (layout != null) {
      layout.attach(m);
      layout.performLayout(true, redraw, false);
      // the links between the graphs nested here follow their moved ends
      for (Enumeration<?> e = m.getInterGraphLinks(); e.hasMoreElements();) {
        straighten(m, e.nextElement(), redraw);
      }
    }
  }

  private void correct(Object subgraph, IlvRect box) {
    IlvGraphLayout layout = layouts.get(subgraph);
    if (correction != null && layout != null && layout.getGraphModel() != null) {
      correction.correct(subgraph, layout, box, false);
    } else if (LayoutUtil.gl4eHook != null) {
      LayoutUtil.gl4eHook.fixSubgraphMargins(modelOf(subgraph), subgraph);
    }
  }

  /** Lays out the graph of the model and the graphs nested in it. */
  @Override
  protected void layout(IlvGraphModel m, boolean redraw) {
    List<Object> path = new ArrayList<Object>();
    if (m == getGraphModel()) {
      layoutTree(null, m, redraw);
    } else if (find(getGraphModel(), m, path)) {
      layoutTree(path.get(path.size() - 1), m, redraw);
    }
  }
}
