/*
 * Stand-in for the graph layout runtime that no package registry serves: the subgraph hook
 * and small helpers shared by the layouts.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LayoutUtil {
  /** Set by the plug-in; fits a subgraph after its contents were laid out. */
  public static LayoutUtilGL4EHook gl4eHook;

  private LayoutUtil() {
  }

  /** The nodes of the model, in its order. */
  public static List<Object> nodes(IlvGraphModel model) {
    return new ArrayList<Object>(Collections.list(model.getNodes()));
  }

  /** The links of the model, in its order. */
  public static List<Object> links(IlvGraphModel model) {
    return new ArrayList<Object>(Collections.list(model.getLinks()));
  }

  /** The union of the nodes' boxes, or null when there is none. */
  public static IlvRect bounds(IlvGraphModel model, List<Object> nodes) {
    IlvRect result = null;
    for (Object node : nodes) {
      IlvRect r = model.boundingBox(node);
      if (result == null) {
        result = new IlvRect(r);
      } else {
        result.add(r);
      }
    }
    return result;
  }
}
