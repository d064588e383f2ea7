/*
 * Stand-in for the graph layout runtime that no package registry serves: a layout that runs a
 * graph layout, a link layout and a label layout in turn, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.multiple;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

/**
 * Runs the first graph layout, the second graph layout (typically one that reshapes links)
 * and the label layout, each only when it is set and active, inside one beforeLayout /
 * afterLayout bracket of the graph model, so that they make one undo entry.
 */
public class IlvMultipleLayout extends IlvGraphLayout {
  private IlvGraphLayout first;
  private IlvGraphLayout second;
  private IlvLabelLayout labelLayout;
  private IlvLabelingModel labelingModel;
  private boolean firstActive = true;
  private boolean secondActive = true;
  private boolean labelActive = true;

  /** Also attaches the graph layouts to the model. */
  @Override
  public void attach(IlvGraphModel model) {
    super.attach(model);
    attach(first);
    attach(second);
  }

  private void attach(IlvGraphLayout layout) {
    if (layout != null && getGraphModel() != null) {
      layout.attach(getGraphModel());
    }
  }

  public void setFirstGraphLayout(IlvGraphLayout layout) {
    first = layout;
    attach(layout);
  }

  public void setSecondGraphLayout(IlvGraphLayout layout) {
    second = layout;
    attach(layout);
  }

  public void setLabelLayout(IlvLabelLayout layout) {
    labelLayout = layout;
  }

  public IlvLabelingModel getLabelingModel() {
    return labelingModel;
  }

  public void setLabelingModel(IlvLabelingModel model) {
    labelingModel = model;
  }

  public void setFirstGraphLayoutActive(boolean active) {
    firstActive = active;
  }

  public void setSecondGraphLayoutActive(boolean active) {
    secondActive = active;
  }

  public void setLabelLayoutActive(boolean active) {
    labelActive = active;
  }

  /**
   * Runs the active layouts on the model; a nested model (met when traversing) gets the graph
   * layouts only, which are attached back to this layout's model when the top level runs.
   */
  @Override
  protected void layout(IlvGraphModel m, boolean redraw) {
    if (firstActive) {
      run(first, m, redraw);
    }
    if (secondActive) {
      run(second, m, redraw);
    }
    if (labelActive && m == getGraphModel()) {
      performLabelLayout(redraw);
    }
  }

  /** Runs the label layout, when set, on the labeling model, when set. */
  public void performLabelLayout(boolean redraw) {
    if (labelLayout != null && labelingModel != null) {
      IlvLabelingModel previous = labelLayout.getLabelingModel();
      if (previous == labelingModel) {
        labelLayout.performLayout(true, redraw);
      } else {
        labelLayout.attach(labelingModel);
        try {
          labelLayout.performLayout(true, redraw);
        } finally {
          labelLayout.detach();
          if (previous != null) {
            labelLayout.attach(previous);
          }
        }
      }
    }
  }

  private static void run(IlvGraphLayout layout, IlvGraphModel m, boolean redraw) {
    if (layout != null) {
      layout.attach(m);
      layout.performLayout(true, redraw, false);
    }
  }
}
