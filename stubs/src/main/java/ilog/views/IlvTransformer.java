/*
 * Stand-in for the graph layout runtime that no package registry serves: an affine
 * transformation, written from the plug-in's calls.
 */
package ilog.views;

public class IlvTransformer {
  private final double m11, m12, m21, m22, x0, y0;

  public IlvTransformer(double m11, double m12, double m21, double m22, double x0, double y0) {
    this.m11 = m11;
    this.m12 = m12;
    this.m21 = m21;
    this.m22 = m22;
    this.x0 = x0;
    this.y0 = y0;
  }

  /** Transforms the point in place. */
  public void apply(IlvPoint p) {
    double x = p.x, y = p.y;
    p.setLocation(m11 * x + m12 * y + x0, m21 * x + m22 * y + y0);
  }
}
