/*
 * Stand-in for the graph layout runtime that no package registry serves: the listener of
 * labeling model events.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import java.util.EventListener;

/** Receives the events of a labeling model. */
public interface LabelingModelListener extends EventListener {
  void labelingModelChanged(LabelingModelEvent event);
}
