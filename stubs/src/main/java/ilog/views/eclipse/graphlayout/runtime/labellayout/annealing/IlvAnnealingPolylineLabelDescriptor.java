/*
 * Stand-in for the graph layout runtime that no package registry serves: placement of a
 * label along a link.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

/** Places a label beside its related link, near a preferred point along it. */
public class IlvAnnealingPolylineLabelDescriptor extends IlvAnnealingLabelDescriptor {
  /** The default preferred position: the middle of the link. */
  public static final float DEFAULT_PREFERRED_POSITION = 0.5f;

  private float preferredPosition = DEFAULT_PREFERRED_POSITION;

  public IlvAnnealingPolylineLabelDescriptor(Object relatedObstacle) {
    super(relatedObstacle);
  }

  /** Where along the link the label should go: 0 at its start, 1 at its end. */
  public float getPreferredPosition() {
    return preferredPosition;
  }

  public void setPreferredPosition(float position) {
    if (position < 0 || position > 1) {
      throw new IllegalArgumentException("preferredPosition must be in [0, 1]: " + position);
    }
    preferredPosition = position;
  }
}
