/*
 * Stand-in for the graph layout runtime that no package registry serves: the graph a layout
 * works on, written from the plug-in's calls. Coordinates are those of the top-level graph.
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public abstract class IlvGraphModel {
  private final List<GraphModelListener> listeners = new ArrayList<GraphModelListener>();
  /** The model that created this one through getGraphModel, or null for a root. */
  private IlvGraphModel root;
  /** Child models of every level, kept by the root only. */
  private Map<Object, IlvGraphModel> children;

  public abstract Enumeration getNodes();

  public abstract Enumeration getLinks();

  public abstract Enumeration getSubgraphs();

  public abstract Enumeration getInterGraphLinks();

  public abstract Enumeration getLinksFrom(Object node);

  public abstract Enumeration getLinksTo(Object node);

  public abstract Object getFrom(Object link);

  public abstract Object getTo(Object link);

  public abstract boolean isNode(Object obj);

  public abstract boolean isLink(Object obj);

  public abstract boolean isSubgraph(Object obj);

  public abstract boolean isInterGraphLink(Object link);

  public abstract IlvRect boundingBox(Object nodeOrLink);

  public abstract IlvPoint[] getLinkPoints(Object link);

  public abstract int getLinkPointsCount(Object link);

  public abstract float getLinkWidth(Object link);

  /** Moves the top-left corner of the node to (x, y). */
  public abstract void moveNode(Object node, float x, float y, boolean redraw);

  /**
   * Gives the link the end points <code>from</code>, <code>to</code> (null: unchanged) and the
   * bends <code>points[start .. start + count - 1]</code>.
   */
  public abstract void reshapeLink(Object link, IlvPoint from, IlvPoint[] points, int start,
      int count, IlvPoint to, boolean redraw);

  /** The model of the graph holding this one, or null for the top level. */
  public abstract IlvGraphModel getParentModel();

  /** Makes the model of a nested graph; getGraphModel caches it. */
  protected abstract IlvGraphModel createGraphModel(Object subgraph);

  /** The top-level model, found without getParentModel. */
  public IlvGraphModel getRootModel() {
    return root != null ? root : this;
  }

  /** The one model of the given nested graph, or null if it is not a subgraph. */
  public IlvGraphModel getGraphModel(Object subgraph) {
    IlvGraphModel r = getRootModel();
    if (r.children == null) {
      r.children = new HashMap<Object, IlvGraphModel>();
    }
    IlvGraphModel model = r.children.get(subgraph);
    if (model == null && subgraph != null && isSubgraph(subgraph)) {
      model = createGraphModel(subgraph);
      model.root = r;
      r.children.put(subgraph, model);
    }
    return model;
  }

  public int getNodesCount() {
    return count(getNodes());
  }

  public int getLinksCount() {
    return count(getLinks());
  }

  private static int count(Enumeration e) {
    int n = 0;
    for (; e.hasMoreElements(); e.nextElement()) {
      n++;
    }
    return n;
  }

  /** This replacement never checks connection points on its own. */
  public boolean isConnectionPointCheckEnabled() {
    return false;
  }

  public void addGraphModelListener(GraphModelListener listener) {
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeGraphModelListener(GraphModelListener listener) {
    listeners.remove(listener);
  }

  protected void fireGraphModelEvent(GraphModelEvent event) {
    for (GraphModelListener l : new ArrayList<GraphModelListener>(listeners)) {
      l.graphModelChanged(event);
    }
  }

  /** Called by a layout before it changes this model. */
  public void beforeLayout(IlvGraphLayout layout, boolean recursively) {
  }

  /** Called by a layout after it changed this model, also when it failed. */
  public void afterLayout(IlvGraphLayout layout, IlvGraphLayoutReport report,
      boolean recursively) {
  }

  /** Called when a layout is attached to this model. */
  protected void afterAttach(IlvGraphLayout layout) {
  }

  /** Drops the listeners and disposes the child models. */
  public void dispose() {
    listeners.clear();
    if (children != null) {
      List<IlvGraphModel> models = new ArrayList<IlvGraphModel>(children.values());
      children = null;
      for (IlvGraphModel m : models) {
        m.dispose();
      }
    }
    if (root != null && root.children != null) {
      root.children.values().remove(this);
    }
  }
}
