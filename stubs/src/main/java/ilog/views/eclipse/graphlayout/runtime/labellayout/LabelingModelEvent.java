/*
 * Stand-in for the graph layout runtime that no package registry serves: a change in a
 * labeling model, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import java.util.EventObject;

/** Tells listeners which label or obstacle of a labeling model changed, and how. */
public class LabelingModelEvent extends EventObject {
  /** Type bit: labels or obstacles were added or removed. */
  public static final int STRUCTURE_CHANGED = 1;
  /** Type bit: a label or obstacle moved or changed shape. */
  public static final int GEOMETRY_CHANGED = 2;
  public static final int LABEL_ADDED = 4;
  public static final int LABEL_REMOVED = 8;
  public static final int OBSTACLE_ADDED = 16;
  public static final int OBSTACLE_REMOVED = 32;
  public static final int LABEL_MOVED = 64;
  public static final int OBSTACLE_MOVED = 128;

  private int type;
  private Object obstacleOrLabel;
  private boolean adjusting;
  private boolean adjustmentEnd;

  public LabelingModelEvent(IlvLabelingModel source) {
    super(source);
  }

  /** The type bits (see the constants), or-ed together. */
  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  /** The label or obstacle concerned, or null. */
  public Object getObstacleOrLabel() {
    return obstacleOrLabel;
  }

  public void setObstacleOrLabel(Object obstacleOrLabel) {
    this.obstacleOrLabel = obstacleOrLabel;
  }

  /** Whether more events of the same change follow. */
  public boolean isAdjusting() {
    return adjusting;
  }

  public void setAdjusting(boolean adjusting) {
    this.adjusting = adjusting;
  }

  /** Whether this event closes a series of adjusting events. */
  public boolean isAdjustmentEnd() {
    return adjustmentEnd;
  }

  public void setAdjustmentEnd(boolean adjustmentEnd) {
    this.adjustmentEnd = adjustmentEnd;
  }
}
