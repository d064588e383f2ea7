/*
 * Stand-in for the graph layout runtime that no package registry serves: the one utility
 * the plug-in calls.
 */
package ilog.views;

public final class IlvUtil {
  private IlvUtil() {
  }

  public static double degreesToRadians(double degrees) {
    return Math.toRadians(degrees);
  }
}
