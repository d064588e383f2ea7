/*
 * Stand-in for the graph layout runtime that no package registry serves: a link end point
 * that stays where it is.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvPoint;

public class IlvFixedPoint extends IlvPoint {
  public IlvFixedPoint(float x, float y) {
    super(x, y);
  }
}
