/*
 * Stand-in for the graph layout runtime that no package registry serves: the base of the
 * graph layouts, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvFixedPoint;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A graph layout is attached to one model. Only its parameters are bean properties (see
 * IlvGraphLayoutBeanInfo); per-node and per-link parameters are read with isFixed(Object).
 */
public abstract class IlvGraphLayout {
  private IlvGraphModel model;
  private boolean useDefaultParameters;
  private boolean preserveFixedNodes;
  private boolean preserveFixedLinks;
  private final Set<Object> fixed = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

  /** Attaches this layout to the model, detaching it from any other one first. */
  public void attach(IlvGraphModel graphModel) {
    if (graphModel == null) {
      throw new IllegalArgumentException("The graph model is null");
    }
    if (graphModel != model) {
      detach();
      model = graphModel;
      graphModel.afterAttach(this);
    }
  }

  public void detach() {
    model = null;
  }

  public IlvGraphModel getGraphModel() {
    return model;
  }

  /**
   * Lays out the attached model, with <code>traverse</code> its nested graphs first, each of
   * them then fitted by the subgraph hook. <code>force</code> is not used: the layout always
   * runs.
   */
  public IlvGraphLayoutReport performLayout(boolean force, boolean redraw, boolean traverse) {
    IlvGraphModel m = getGraphModel();
    if (m == null) {
      throw new IllegalStateException("The layout is not attached to a graph model");
    }
    IlvGraphLayoutReport report = new IlvGraphLayoutReport();
    m.beforeLayout(this, traverse);
    try {
      if (traverse) {
        layoutNestedGraphs(m, report, redraw);
      }
      report.setCode(m.getNodes().hasMoreElements() ? IlvGraphLayoutReport.LAYOUT_DONE
          : IlvGraphLayoutReport.EMPTY_GRAPH);
      layout(m, redraw);
    } finally {
      m.afterLayout(this, report, traverse);
    }
    return report;
  }

  private void layoutNestedGraphs(IlvGraphModel m, IlvGraphLayoutReport report, boolean redraw) {
    for (Enumeration<?> e = m.getSubgraphs(); e.hasMoreElements();) {
      Object subgraph = e.nextElement();
      IlvGraphModel child = m.getGraphModel(subgraph);
      child.beforeLayout(this, true);
      try {
        layoutNestedGraphs(child, report, redraw);
        layout(child, redraw);
      } finally {
        child.afterLayout(this, report, true);
      }
      if (LayoutUtil.gl4eHook != null) {
        LayoutUtil.gl4eHook.fixSubgraphMargins(child, subgraph);
      }
    }
  }

  /** Runs the algorithm on one graph (the attached one or a nested one). */
  protected abstract void layout(IlvGraphModel graphModel, boolean redraw);

  public boolean supportsPreserveFixedNodes() {
    return false;
  }

  public boolean supportsPreserveFixedLinks() {
    return false;
  }

  public boolean isPreserveFixedNodes() {
    return preserveFixedNodes;
  }

  public void setPreserveFixedNodes(boolean preserve) {
    preserveFixedNodes = preserve;
  }

  public boolean isPreserveFixedLinks() {
    return preserveFixedLinks;
  }

  public void setPreserveFixedLinks(boolean preserve) {
    preserveFixedLinks = preserve;
  }

  /** Marks a node or link that is not moved while preserve fixed nodes/links is on. */
  public void setFixed(Object nodeOrLink, boolean isFixed) {
    if (isFixed) {
      fixed.add(nodeOrLink);
    } else {
      fixed.remove(nodeOrLink);
    }
  }

  public boolean isFixed(Object nodeOrLink) {
    return fixed.contains(nodeOrLink);
  }

  public boolean isUseDefaultParameters() {
    return useDefaultParameters;
  }

  /** True also resets the parameters to their defaults. */
  public void setUseDefaultParameters(boolean use) {
    useDefaultParameters = use;
    if (use) {
      resetParameters();
    }
  }

  /** Sets the parameters to their defaults. */
  protected void resetParameters() {
  }

  /** Whether the node must stay where it is. */
  protected boolean isPinned(Object node) {
    return preserveFixedNodes && isFixed(node);
  }

  /** Removes the bends of a link that has some, unless the link must stay. */
  protected void straighten(IlvGraphModel m, Object link, boolean redraw) {
    if (!(preserveFixedLinks && isFixed(link)) && m.getLinkPointsCount(link) > 2) {
      m.reshapeLink(link, null, new IlvPoint[0], 0, 0, null, redraw);
    }
  }

  /**
   * Routes a link from (sx, sy) vertically to y = midY, horizontally to tx and vertically to
   * (tx, ty), unless the link must stay. Ends on pinned nodes are marked fixed.
   */
  protected void reshape(IlvGraphModel m, Object link, float sx, float sy, float midY, float tx,
      float ty, boolean redraw) {
    if (preserveFixedLinks && isFixed(link)) {
      return;
    }
    IlvPoint from = isPinned(m.getFrom(link)) ? new IlvFixedPoint(sx, sy) : new IlvPoint(sx, sy);
    IlvPoint to = isPinned(m.getTo(link)) ? new IlvFixedPoint(tx, ty) : new IlvPoint(tx, ty);
    IlvPoint[] bends = Math.abs(sx - tx) < 0.5f ? new IlvPoint[0]
        : new IlvPoint[] { new IlvPoint(sx, midY), new IlvPoint(tx, midY) };
    m.reshapeLink(link, from, bends, 0, bends.length, to, redraw);
  }
}
