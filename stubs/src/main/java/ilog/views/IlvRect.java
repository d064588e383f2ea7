/*
 * Stand-in for the graph layout runtime that no package registry serves: a rectangle with
 * float coordinates, written from the plug-in's calls.
 */
package ilog.views;

import java.awt.geom.Rectangle2D;

public class IlvRect extends Rectangle2D.Float {
  public IlvRect() {
  }

  public IlvRect(float x, float y, float width, float height) {
    super(x, y, width, height);
  }

  public IlvRect(IlvRect r) {
    super(r.x, r.y, r.width, r.height);
  }

  /** Grows this rectangle in place so that it also covers <code>r</code>. */
  public void add(IlvRect r) {
    float x1 = Math.min(x, r.x);
    float y1 = Math.min(y, r.y);
    float x2 = Math.max(x + width, r.x + r.width);
    float y2 = Math.max(y + height, r.y + r.height);
    setFrame(x1, y1, x2 - x1, y2 - y1);
  }

  /** Whether the point lies in this rectangle, edges included. */
  public boolean inside(float px, float py) {
    return px >= x && py >= y && px <= x + width && py <= y + height;
  }

  /** Prints "x y w h", the form RectPersistenceHelper parses back. */
  @Override
  public String toString() {
    return x + " " + y + " " + width + " " + height;
  }
}
