/*
 * Stand-in for the graph layout runtime that no package registry serves: the outcome of a
 * graph layout run, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime;

public class IlvGraphLayoutReport {
  /** The graph had no node to lay out. */
  public static final int EMPTY_GRAPH = 1;
  /** The layout ran. */
  public static final int LAYOUT_DONE = 2;

  private int code;

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }
}
