/*
 * Stand-in for the graph layout runtime that no package registry serves: the predefined node
 * orders of the grid and bus layouts.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A predefined order. The layouts recognize it and sort their nodes by size or by their
 * index in the model; compare() works on the layouts' own node entries.
 */
public final class NodeOrder implements Comparator<Object> {
  public static final int AUTOMATIC = 0;
  public static final int ASCENDING_WIDTH = 1;
  public static final int DESCENDING_WIDTH = 2;
  public static final int ASCENDING_HEIGHT = 3;
  public static final int DESCENDING_HEIGHT = 4;
  public static final int ASCENDING_AREA = 5;
  public static final int DESCENDING_AREA = 6;
  public static final int ASCENDING_INDEX = 7;
  public static final int DESCENDING_INDEX = 8;

  private final int kind;

  public NodeOrder(int kind) {
    this.kind = kind;
  }

  private static final class Entry {
    final Object node;
    final IlvRect box;
    final int index;

    Entry(Object node, IlvRect box, int index) {
      this.node = node;
      this.box = box;
      this.index = index;
    }
  }

  private float key(Entry e) {
    switch (kind) {
    case ASCENDING_WIDTH: return e.box.width;
    case DESCENDING_WIDTH: return -e.box.width;
    case ASCENDING_HEIGHT: return e.box.height;
    case DESCENDING_HEIGHT: return -e.box.height;
    case ASCENDING_AREA: return e.box.width * e.box.height;
    case ASCENDING_INDEX: return e.index;
    case DESCENDING_INDEX: return -e.index;
    default: return -e.box.width * e.box.height; // AUTOMATIC and DESCENDING_AREA: largest first
    }
  }

  /** Compares two node entries of a layout; ties keep the model order. */
  public int compare(Object a, Object b) {
    Entry e1 = (Entry) a;
    Entry e2 = (Entry) b;
    int c = Float.compare(key(e1), key(e2));
    return c != 0 ? c : Integer.compare(e1.index, e2.index);
  }

  /** The nodes sorted by the comparator: a NodeOrder, a caller's one, or null (model order). */
  @SuppressWarnings("unchecked")
  public static List<Object> sort(IlvGraphModel model, List<Object> nodes, Comparator<?> c) {
    List<Object> result = new ArrayList<Object>(nodes);
    if (c instanceof NodeOrder) {
      List<Object> entries = new ArrayList<Object>();
      for (int i = 0; i < nodes.size(); i++) {
        entries.add(new Entry(nodes.get(i), model.boundingBox(nodes.get(i)), i));
      }
      entries.sort((NodeOrder) c);
      result.clear();
      for (Object e : entries) {
        result.add(((Entry) e).node);
      }
    } else if (c != null) {
      result.sort((Comparator<Object>) c);
    }
    return result;
  }
}
