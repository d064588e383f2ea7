/*
 * Stand-in for the graph layout runtime that no package registry serves: the outcome of a
 * label layout run.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

/** What a run of a label layout did. */
public class IlvLabelLayoutReport {
  /** The labeling model held no label. */
  public static final int NO_LABELS = 1;
  /** The labels were laid out. */
  public static final int LAYOUT_DONE = 2;

  private int code;

  /** One of the code constants; 0 while the run has not ended. */
  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }
}
