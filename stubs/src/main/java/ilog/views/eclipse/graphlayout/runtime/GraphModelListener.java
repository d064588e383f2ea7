/*
 * Stand-in for the graph layout runtime that no package registry serves: the listener of
 * graph model events, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime;

import java.util.EventListener;

public interface GraphModelListener extends EventListener {
  /** Called for each event the model fires. */
  void graphModelChanged(GraphModelEvent event);
}
