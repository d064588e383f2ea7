/*
 * Stand-in for the graph layout runtime that no package registry serves: the labeling model
 * that label layouts read and move labels through, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The labels and obstacles a label layout works on. Subclasses answer the queries; this class
 * keeps per-object properties and listeners and offers the layout hooks.
 */
public abstract class IlvLabelingModel {
  private static final AtomicInteger COUNTER = new AtomicInteger();

  private final int instanceId = COUNTER.incrementAndGet();
  private final Map<Object, Map<String, Object>> properties = new WeakHashMap<>();
  private final List<LabelingModelListener> listeners = new ArrayList<>();
  private boolean adjusting;

  /** A number no other labeling model shares; already set while subclasses construct. */
  public int getInstanceId() {
    return instanceId;
  }

  /** The value stored under <code>key</code> for <code>obj</code>, or null. */
  public Object getProperty(Object obj, String key) {
    Map<String, Object> map = properties.get(obj);
    return map == null ? null : map.get(key);
  }

  /** Stores a value for <code>obj</code> under <code>key</code>; null removes it. */
  public void setProperty(Object obj, String key, Object value) {
    Map<String, Object> map = properties.get(obj);
    if (value != null) {
      if (map == null) {
        properties.put(obj, map = new HashMap<>());
      }
      map.put(key, value);
    } else if (map != null) {
      map.remove(key);
      if (map.isEmpty()) {
        properties.remove(obj);
      }
    }
  }

  public void addLabelingModelListener(LabelingModelListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeLabelingModelListener(LabelingModelListener listener) {
    listeners.remove(listener);
  }

  /** Sends the event to every registered listener. */
  protected void fireLabelingModelEvent(LabelingModelEvent event) {
    for (LabelingModelListener l : new ArrayList<>(listeners)) {
      l.labelingModelChanged(event);
    }
  }

  /**
   * Builds an event for <code>obj</code> with the given type bits and sends it. A non-adjusting
   * event that follows adjusting ones is marked as the adjustment end.
   */
  protected void fireLabelingModelEvent(Object obj, int type, boolean adjusting) {
    LabelingModelEvent event = new LabelingModelEvent(this);
    event.setType(type);
    event.setObstacleOrLabel(obj);
    event.setAdjusting(adjusting);
    event.setAdjustmentEnd(this.adjusting && !adjusting);
    this.adjusting = adjusting;
    fireLabelingModelEvent(event);
  }

  /** Called by a label layout before it starts a run on this model. */
  public void beforeLayout(IlvLabelLayout layout, boolean startFromCurrentState) {
  }

  /** Called once by a label layout after each run, even a failed one. */
  public void afterLayout(IlvLabelLayout layout, IlvLabelLayoutReport report,
      boolean startedFromCurrentState) {
  }

  /** Called when a label layout has been attached to this model. */
  protected void afterAttach(IlvLabelLayout layout) {
  }

  /** Releases the listeners and properties. */
  public void dispose() {
    listeners.clear();
    properties.clear();
  }

  /** The number of labels. */
  public int getLabelsCount() {
    int count = 0;
    for (Enumeration<?> e = getLabels(); e.hasMoreElements(); e.nextElement()) {
      count++;
    }
    return count;
  }

  /** A labeling model of the same kind for a nested graph. */
  public abstract IlvLabelingModel createLabelingModel(Object subgraph);

  public abstract Enumeration<?> getLabels();

  public abstract Enumeration<?> getObstacles();

  public abstract boolean isLabel(Object obj);

  public abstract boolean isObstacle(Object obj);

  /** The bounds of a label or obstacle, in the coordinates moveLabel uses. */
  public abstract IlvRect boundingBox(Object obj);

  /** Moves a label so that its top-left corner goes to (x, y). */
  public abstract void moveLabel(Object label, float x, float y, boolean redraw);

  /** Whether the obstacle is a line, given by getPolylinePoints. */
  public abstract boolean isPolylineObstacle(Object obstacle);

  public abstract IlvPoint[] getPolylinePoints(Object obstacle);

  /** The overlap of two labels placed at ra and rb, counting gaps under distance. */
  public abstract double getLabelOverlap(Object labelA, IlvRect ra, Object labelB, IlvRect rb,
      float distance);

  /** The overlap of a label placed at ra with an obstacle placed at rb. */
  public abstract double getObstacleOverlap(Object label, IlvRect ra, Object obstacle,
      IlvRect rb, float margin);

  /** The overlap of a label placed at ra with a line obstacle through the points. */
  public abstract double getPolylineObstacleOverlap(Object label, IlvRect ra, Object obstacle,
      IlvPoint[] points, float xMargin, float yMargin);
}
