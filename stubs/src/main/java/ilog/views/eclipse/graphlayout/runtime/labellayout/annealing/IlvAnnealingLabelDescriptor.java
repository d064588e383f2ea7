/*
 * Stand-in for the graph layout runtime that no package registry serves: how the annealing
 * label layout places one label.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

/**
 * Placement of one label next to its related obstacle. The bean properties are the placement
 * parameters (see IlvAnnealingLabelDescriptorBeanInfo).
 */
public abstract class IlvAnnealingLabelDescriptor {
  /** The default gap between a label and its obstacle. */
  public static final float DEFAULT_DISTANCE = 2;

  private final Object relatedObstacle;
  private float distance = DEFAULT_DISTANCE;

  protected IlvAnnealingLabelDescriptor(Object relatedObstacle) {
    this.relatedObstacle = relatedObstacle;
  }

  /** The node or link the label belongs to, or null for a label that stays where it is. */
  public Object getRelatedObstacle() {
    return relatedObstacle;
  }

  /** The gap kept between the label and its related obstacle. */
  public float getDistance() {
    return distance;
  }

  public void setDistance(float distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("distance must not be negative: " + distance);
    }
    this.distance = distance;
  }
}
