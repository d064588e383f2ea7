/*
 * Stand-in for the graph layout runtime that no package registry serves: a change in a graph
 * model, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime;

import java.util.EventObject;

/**
 * Type bits: 1 structure, 2 geometry, 4/8 node added/removed, 16/32 link added/removed,
 * 64/128 node/link moved.
 */
public class GraphModelEvent extends EventObject {
  private int type;
  private Object nodeOrLink;
  private boolean adjusting;
  private boolean adjustmentEnd;

  public GraphModelEvent(IlvGraphModel source) {
    super(source);
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public Object getNodeOrLink() {
    return nodeOrLink;
  }

  public void setNodeOrLink(Object nodeOrLink) {
    this.nodeOrLink = nodeOrLink;
  }

  public boolean isAdjusting() {
    return adjusting;
  }

  public void setAdjusting(boolean adjusting) {
    this.adjusting = adjusting;
  }

  public boolean isAdjustmentEnd() {
    return adjustmentEnd;
  }

  public void setAdjustmentEnd(boolean adjustmentEnd) {
    this.adjustmentEnd = adjustmentEnd;
  }
}
