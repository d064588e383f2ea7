/*
 * Stand-in for the graph layout runtime that no package registry serves: placement of a
 * label around a node.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

/** Places a label around the bounding box of its related obstacle (usually a node). */
public class IlvAnnealingPointLabelDescriptor extends IlvAnnealingLabelDescriptor {
  public IlvAnnealingPointLabelDescriptor(Object relatedObstacle) {
    super(relatedObstacle);
  }
}
