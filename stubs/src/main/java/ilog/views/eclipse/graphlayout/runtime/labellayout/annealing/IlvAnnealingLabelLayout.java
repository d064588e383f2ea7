/*
 * Stand-in for the graph layout runtime that no package registry serves: a label layout that
 * places labels next to their nodes and links with few overlaps.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Places each label next to its related obstacle: around the node for a point descriptor,
 * beside the link for a polyline descriptor. Every label gets a list of candidate places, best
 * first. A few passes then give each label the candidate with the least overlap with the other
 * labels and the obstacles, as the model's overlap methods measure it, until no label changes.
 * Each label is moved once, at the end. Labels without a descriptor or related obstacle stay.
 */
public class IlvAnnealingLabelLayout extends IlvLabelLayout {
  /** The default of both offsets. */
  public static final float DEFAULT_OFFSET = 2;
  private static final int PASSES = 6;
  private static final float[] ALONG = {0, -.1f, .1f, -.2f, .2f, -.3f, .3f, -.4f, .4f};

  private IlvAnnealingLabelDescriptorProvider provider;
  private final Map<Object, IlvAnnealingLabelDescriptor> descriptors = new WeakHashMap<>();
  private float labelOffset = DEFAULT_OFFSET;
  private float obstacleOffset = DEFAULT_OFFSET;

  public IlvAnnealingLabelDescriptorProvider getLabelDescriptorProvider() {
    return provider;
  }

  /** Sets where the label descriptors come from; a new provider drops the cached ones. */
  public void setLabelDescriptorProvider(IlvAnnealingLabelDescriptorProvider provider) {
    if (provider != this.provider) {
      this.provider = provider;
      descriptors.clear();
    }
  }

  /**
   * The descriptor of <code>label</code>, asked once from the provider and then kept, so that
   * changes made to it are used by the next runs. Null when there is none.
   */
  public IlvAnnealingLabelDescriptor getLabelDescriptor(Object label) {
    IlvLabelingModel model = getLabelingModel();
    if (model != null && isInputCheckEnabled() && !model.isLabel(label)) {
      throw new IllegalArgumentException(label + " is not a label of " + model);
    }
    return descriptor(label);
  }

  private IlvAnnealingLabelDescriptor descriptor(Object label) {
    IlvAnnealingLabelDescriptor d = descriptors.get(label);
    if (d == null && provider != null) {
      d = provider.getLabelDescriptor(this, label);
      if (d != null) {
        descriptors.put(label, d);
      }
    }
    return d;
  }

  /** The smallest gap wanted between two labels. */
  public float getLabelOffset() {
    return labelOffset;
  }

  public void setLabelOffset(float offset) {
    labelOffset = checkOffset(offset);
  }

  /** The smallest gap wanted between a label and an obstacle other than its own. */
  public float getObstacleOffset() {
    return obstacleOffset;
  }

  public void setObstacleOffset(float offset) {
    obstacleOffset = checkOffset(offset);
  }

  private static float checkOffset(float offset) {
    if (offset < 0) {
      throw new IllegalArgumentException("offset must not be negative: " + offset);
    }
    return offset;
  }

  @Override
  protected void setDefaultParameters() {
    labelOffset = DEFAULT_OFFSET;
    obstacleOffset = DEFAULT_OFFSET;
  }

  @Override
  protected void layout(boolean redraw) {
    IlvLabelingModel m = getLabelingModel();
    List<Object> labels = list(m.getLabels());
    List<Object> obstacles = new ArrayList<>();
    for (Object o : list(m.getObstacles())) {
      if (!m.isLabel(o)) {
        obstacles.add(o);
      }
    }
    IlvRect[] boxes = new IlvRect[obstacles.size()];
    IlvPoint[][] lines = new IlvPoint[boxes.length][];
    for (int q = 0; q < boxes.length; q++) {
      boxes[q] = m.boundingBox(obstacles.get(q));
      if (m.isPolylineObstacle(obstacles.get(q))) {
        lines[q] = m.getPolylinePoints(obstacles.get(q));
      }
    }
    int n = labels.size();
    IlvRect[] start = new IlvRect[n];
    IlvRect[] at = new IlvRect[n];
    Object[] owner = new Object[n];
    IlvRect[] ownerBox = new IlvRect[n];
    List<List<IlvRect>> candidates = new ArrayList<>();
    boolean[] placed = new boolean[n];
    for (int i = 0; i < n; i++) {
      start[i] = at[i] = m.boundingBox(labels.get(i));
      IlvAnnealingLabelDescriptor d = descriptor(labels.get(i));
      owner[i] = d == null ? null : d.getRelatedObstacle();
      List<IlvRect> c = new ArrayList<>();
      if (owner[i] != null) {
        ownerBox[i] = m.boundingBox(owner[i]);
        candidates(m, d, ownerBox[i], start[i].width, start[i].height, c);
      }
      candidates.add(c);
      placed[i] = c.isEmpty();
    }
    for (int pass = 0; pass < PASSES; pass++) {
      boolean changed = false;
      for (int i = 0; i < n; i++) {
        IlvRect best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        int rank = 0;
        for (IlvRect r : candidates.get(i)) {
          // Equal overlaps go to the earlier, preferred candidate.
          double score = 1e-3 * rank++;
          for (int j = 0; j < n && score < bestScore; j++) {
            if (j != i && placed[j]) {
              score += m.getLabelOverlap(labels.get(i), r, labels.get(j), at[j], labelOffset);
            }
          }
          for (int q = 0; q < boxes.length && score < bestScore; q++) {
            Object o = obstacles.get(q);
            boolean own = o == owner[i];
            if (!own && lines[q] == null && boxes[q].contains(ownerBox[i])) {
              continue; // a subgraph around the label's own node
            }
            float margin = own ? 0 : obstacleOffset;
            score += lines[q] != null
                ? m.getPolylineObstacleOverlap(labels.get(i), r, o, lines[q], obstacleOffset, margin)
                : m.getObstacleOverlap(labels.get(i), r, o, boxes[q], margin);
          }
          if (score < bestScore) {
            bestScore = score;
            best = r;
          }
        }
        if (best != null) {
          changed |= !placed[i] || best != at[i];
          at[i] = best;
          placed[i] = true;
        }
      }
      if (!changed) {
        break;
      }
    }
    for (int i = 0; i < n; i++) {
      if (Math.abs(at[i].x - start[i].x) > 0.01f || Math.abs(at[i].y - start[i].y) > 0.01f) {
        m.moveLabel(labels.get(i), at[i].x, at[i].y, redraw);
      }
    }
  }

  /** The candidate places of a w x h label, best first. */
  private void candidates(IlvLabelingModel m, IlvAnnealingLabelDescriptor d, IlvRect o,
      float w, float h, List<IlvRect> list) {
    float g = d.getDistance();
    Object obstacle = d.getRelatedObstacle();
    if (d instanceof IlvAnnealingPolylineLabelDescriptor && m.isPolylineObstacle(obstacle)) {
      float preferred = ((IlvAnnealingPolylineLabelDescriptor) d).getPreferredPosition();
      alongLine(m.getPolylinePoints(obstacle), preferred, g, w, h, list);
    }
    if (list.isEmpty()) {
      around(o, g, w, h, list);
    }
  }

  /** Below, above, right, left, then side-aligned and corner places, in three rings. */
  private void around(IlvRect o, float g, float w, float h, List<IlvRect> list) {
    float cx = o.x + (o.width - w) / 2;
    float cy = o.y + (o.height - h) / 2;
    for (int ring = 0; ring < 3; ring++) {
      float top = o.y - g - h - ring * (h + labelOffset);
      float bottom = o.y + o.height + g + ring * (h + labelOffset);
      float left = o.x - g - w - ring * (w + labelOffset);
      float right = o.x + o.width + g + ring * (w + labelOffset);
      add(list, cx, bottom, w, h);
      add(list, cx, top, w, h);
      add(list, right, cy, w, h);
      add(list, left, cy, w, h);
      if (ring == 0) {
        add(list, o.x, bottom, w, h);
        add(list, o.x + o.width - w, bottom, w, h);
        add(list, o.x, top, w, h);
        add(list, o.x + o.width - w, top, w, h);
      }
      add(list, right, bottom, w, h);
      add(list, left, bottom, w, h);
      add(list, right, top, w, h);
      add(list, left, top, w, h);
    }
  }

  /**
   * Beside the line, on either side, at points spread around the preferred position; the
   * whole label keeps at least g from the line through the segment it stands by.
   */
  private void alongLine(IlvPoint[] p, float preferred, float g, float w, float h,
      List<IlvRect> list) {
    double total = 0;
    for (int s = 1; s < p.length; s++) {
      total += p[s - 1].distance(p[s]);
    }
    if (total <= 0) {
      return;
    }
    for (int ring = 0; ring < 2; ring++) {
      for (float delta : ALONG) {
        double t = preferred + delta;
        if (t < 0 || t > 1) {
          continue;
        }
        double rest = t * total;
        int s = 1;
        double len = p[0].distance(p[1]);
        while (s < p.length - 1 && (len == 0 || rest > len)) {
          rest -= len;
          s++;
          len = p[s - 1].distance(p[s]);
        }
        if (len == 0) {
          continue;
        }
        rest = Math.min(rest, len);
        double ux = (p[s].x - p[s - 1].x) / len;
        double uy = (p[s].y - p[s - 1].y) / len;
        double px = p[s - 1].x + ux * rest;
        double py = p[s - 1].y + uy * rest;
        double across = Math.abs(uy) * w + Math.abs(ux) * h;
        double reach = g + across / 2 + ring * (across + labelOffset);
        for (int side = 1; side >= -1; side -= 2) {
          add(list, (float) (px - side * uy * reach - w / 2),
              (float) (py + side * ux * reach - h / 2), w, h);
        }
      }
    }
  }

  private static void add(List<IlvRect> list, float x, float y, float w, float h) {
    list.add(new IlvRect(Math.round(x), Math.round(y), w, h));
  }

  private static List<Object> list(Enumeration<?> e) {
    List<Object> list = new ArrayList<>();
    while (e != null && e.hasMoreElements()) {
      list.add(e.nextElement());
    }
    return list;
  }
}
