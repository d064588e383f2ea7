/*
 * Stand-in for the graph layout runtime that no package registry serves: a label layout that
 * scatters the labels at random.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.random;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

import java.util.Enumeration;
import java.util.Random;

/**
 * Moves every label to a random place where it lies wholly inside the layout region (a label
 * larger than the region goes to its top-left corner). Without a region, the area covered by
 * the obstacles and labels is used.
 */
public class IlvRandomLabelLayout extends IlvLabelLayout {
  private final Random random = new Random();
  private IlvRect layoutRegion;

  /** A copy of the layout region, or null. */
  public IlvRect getLayoutRegion() {
    return layoutRegion == null ? null : new IlvRect(layoutRegion);
  }

  public void setLayoutRegion(IlvRect region) {
    layoutRegion = region == null ? null : new IlvRect(region);
  }

  @Override
  protected void setDefaultParameters() {
    layoutRegion = null;
  }

  @Override
  protected void layout(boolean redraw) {
    IlvLabelingModel m = getLabelingModel();
    IlvRect region = layoutRegion;
    if (region == null) {
      region = cover(m, m.getObstacles(), cover(m, m.getLabels(), null));
    }
    for (Enumeration<?> e = m.getLabels(); e.hasMoreElements();) {
      Object label = e.nextElement();
      IlvRect box = m.boundingBox(label);
      m.moveLabel(label, region.x + spot(region.width - box.width),
          region.y + spot(region.height - box.height), redraw);
    }
  }

  /** A whole number in [0, room], or 0 when there is no room. */
  private int spot(float room) {
    return room < 1 ? 0 : random.nextInt((int) room + 1);
  }

  private static IlvRect cover(IlvLabelingModel m, Enumeration<?> e, IlvRect area) {
    while (e.hasMoreElements()) {
      IlvRect box = m.boundingBox(e.nextElement());
      if (area == null) {
        area = new IlvRect(box);
      } else {
        area.add(box);
      }
    }
    return area;
  }
}
