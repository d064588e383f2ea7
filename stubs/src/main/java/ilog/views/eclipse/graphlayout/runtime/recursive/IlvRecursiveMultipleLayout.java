/*
 * Stand-in for the graph layout runtime that no package registry serves: a recursive layout
 * with a graph, link and label layout per graph, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayout;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each graph gets an IlvMultipleLayout; labels of a nested graph are laid out on a labeling
 * model made by the reference labeling model for that graph. The label layouts run once all the
 * graphs are placed, inside one layout bracket of the reference labeling model.
 */
public class IlvRecursiveMultipleLayout extends IlvRecursiveLayout {
  private IlvLabelingModel reference;
  private final Map<Object, IlvLabelingModel> labelingModels =
      new HashMap<Object, IlvLabelingModel>();
  private final Set<Object> graphs = new LinkedHashSet<Object>();
  private boolean firstActive = true;
  private boolean secondActive = true;
  private boolean labelActive = true;

  /** Sets the layouts of a nested graph (null: the top level). */
  public void setLayout(Object subgraph, IlvGraphLayout graphLayout, IlvGraphLayout linkLayout,
      IlvLabelLayout labelLayout) {
    IlvMultipleLayout layout = multiple(subgraph);
    if (layout == null) {
      layout = new IlvMultipleLayout();
      layout.setFirstGraphLayoutActive(firstActive);
      layout.setSecondGraphLayoutActive(secondActive);
      layout.setLabelLayoutActive(false);
      graphs.add(subgraph);
    }
    layout.setFirstGraphLayout(graphLayout);
    layout.setSecondGraphLayout(linkLayout);
    layout.setLabelLayout(labelLayout);
    layout.setLabelingModel(labelingModel(subgraph));
    setLayout(subgraph, layout);
  }

  private IlvMultipleLayout multiple(Object subgraph) {
    IlvGraphLayout layout = getLayout(subgraph);
    return layout instanceof IlvMultipleLayout ? (IlvMultipleLayout) layout : null;
  }

  /** The labeling model of the top level; nested graphs get theirs from it. */
  public void setReferenceLabelingModel(IlvLabelingModel model) {
    disposeLabelingModels();
    reference = model;
    for (Object g : graphs) {
      IlvMultipleLayout layout = multiple(g);
      if (layout != null) {
        layout.setLabelingModel(labelingModel(g));
      }
    }
  }

  private List<IlvMultipleLayout> multiples() {
    List<IlvMultipleLayout> result = new ArrayList<IlvMultipleLayout>();
    for (Object g : graphs) {
      if (multiple(g) != null) {
        result.add(multiple(g));
      }
    }
    return result;
  }

  private IlvLabelingModel labelingModel(Object subgraph) {
    if (subgraph == null || reference == null) {
      return reference;
    }
    IlvLabelingModel model = labelingModels.get(subgraph);
    if (model == null) {
      model = reference.createLabelingModel(subgraph);
      labelingModels.put(subgraph, model);
    }
    return model;
  }

  private void disposeLabelingModels() {
    for (IlvLabelingModel model : labelingModels.values()) {
      model.dispose();
    }
    labelingModels.clear();
  }

  /** Also disposes the labeling models made for the nested graphs. */
  @Override
  public void detach() {
    super.detach();
    disposeLabelingModels();
  }

  public void propagateFirstGraphLayoutActive(boolean active) {
    firstActive = active;
    for (IlvMultipleLayout layout : multiples()) {
      layout.setFirstGraphLayoutActive(active);
    }
  }

  public void propagateSecondGraphLayoutActive(boolean active) {
    secondActive = active;
    for (IlvMultipleLayout layout : multiples()) {
      layout.setSecondGraphLayoutActive(active);
    }
  }

  public void propagateLabelLayoutActive(boolean active) {
    labelActive = active;
  }

  /**
   * Runs the label layouts of the graph and of the graphs nested in it, nested ones first, so
   * that every label is placed in the final geometry and all their moves belong to the one undo
   * entry of the run.
   */
  @Override
  protected void graphsPlaced(Object graph, IlvGraphModel m, boolean redraw) {
    if (reference == null || !labelActive) {
      return;
    }
    reference.beforeLayout(null, false);
    try {
      layoutLabels(graph, m, redraw);
    } finally {
      reference.afterLayout(null, new IlvLabelLayoutReport(), false);
    }
  }

  private void layoutLabels(Object graph, IlvGraphModel m, boolean redraw) {
    for (Enumeration<?> e = m.getSubgraphs(); e.hasMoreElements();) {
      Object s = e.nextElement();
      layoutLabels(s, m.getGraphModel(s), redraw);
    }
    IlvMultipleLayout layout = multiple(graph);
    if (layout != null) {
      layout.performLabelLayout(redraw);
    }
  }
}
