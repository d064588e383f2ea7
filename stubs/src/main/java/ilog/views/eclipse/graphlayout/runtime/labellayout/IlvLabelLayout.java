/*
 * Stand-in for the graph layout runtime that no package registry serves: the base of the
 * label layouts, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

/**
 * A label layout works on the labeling model it is attached to. Only its parameters are bean
 * properties (see IlvLabelLayoutBeanInfo).
 */
public abstract class IlvLabelLayout {
  private IlvLabelingModel labelingModel;
  private boolean useDefaultParameters;

  /** Attaches this layout to the model, detaching it from any other one first. */
  public void attach(IlvLabelingModel model) {
    if (model == null) {
      throw new IllegalArgumentException("The labeling model is null");
    }
    if (model != labelingModel) {
      detach();
      labelingModel = model;
      model.afterAttach(this);
    }
  }

  public void detach() {
    labelingModel = null;
  }

  /** The attached labeling model, or null. */
  public IlvLabelingModel getLabelingModel() {
    return labelingModel;
  }

  /** Whether the layout checks that the objects it is given belong to its model. */
  public boolean isInputCheckEnabled() {
    return true;
  }

  public boolean isUseDefaultParameters() {
    return useDefaultParameters;
  }

  /** With true, puts every parameter back to its default value. */
  public void setUseDefaultParameters(boolean use) {
    useDefaultParameters = use;
    if (use) {
      setDefaultParameters();
    }
  }

  /** Same as performLayout(true, true). */
  public IlvLabelLayoutReport performLayout() {
    return performLayout(true, true);
  }

  /**
   * Lays out the labels of the attached model between one beforeLayout and one afterLayout
   * call of the model. <code>force</code> is not used: the layout always runs.
   */
  public IlvLabelLayoutReport performLayout(boolean force, boolean redraw) {
    IlvLabelingModel model = labelingModel;
    if (model == null) {
      throw new IllegalStateException("The label layout is not attached to a labeling model");
    }
    IlvLabelLayoutReport report = new IlvLabelLayoutReport();
    model.beforeLayout(this, false);
    try {
      if (model.getLabelsCount() == 0) {
        report.setCode(IlvLabelLayoutReport.NO_LABELS);
      } else {
        layout(redraw);
        report.setCode(IlvLabelLayoutReport.LAYOUT_DONE);
      }
    } finally {
      model.afterLayout(this, report, false);
    }
    return report;
  }

  /** The algorithm: moves each label at most once, through the model's moveLabel. */
  protected abstract void layout(boolean redraw);

  /** Sets the parameters of this layout to their default values. */
  protected void setDefaultParameters() {
  }
}
