/*
 * Stand-in for the graph layout runtime that no package registry serves: a point with
 * float coordinates, written from the plug-in's calls.
 */
package ilog.views;

import java.awt.geom.Point2D;

public class IlvPoint extends Point2D.Float {
  public IlvPoint() {
  }

  public IlvPoint(float x, float y) {
    super(x, y);
  }

  /** Prints "x y", the form PointPersistenceHelper parses back. */
  @Override
  public String toString() {
    return x + " " + y;
  }
}
