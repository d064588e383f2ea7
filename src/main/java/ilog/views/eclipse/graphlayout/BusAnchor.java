/*
 * Places a connection end on a bus drawn as a polyline, in absolute coordinates. Given a reference
 * point, getLocation keeps the reference's x, clamped inside the bus bounds less a margin on each
 * side, and takes its y from the first even-indexed vertex below the reference, falling back to
 * the last vertex. Without a reference it returns the bus centre.
 */
package ilog.views.eclipse.graphlayout;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class BusAnchor extends AbstractConnectionAnchor {

    /**
     * Margin in the owner's local units; getLocation scales it to absolute units like the bounds,
     * so it grows and shrinks with zoom.
     */
    private float margin = 10.0f;

    private int nodePosition = 0;
    
    public BusAnchor(Polyline polyline) {
        super(polyline);
    }

    public Point getLocation(Point reference) {
        if (reference == null) {
            // no reference: use the center of the bus
            PrecisionPoint pp =
                new PrecisionPoint(getOwner().getBounds().getCenter());
            getOwner().translateToAbsolute(pp);
            return pp;
        } else {
            final Polyline line = (Polyline) getOwner();
            final PrecisionRectangle rect = new PrecisionRectangle(getOwner().getBounds());
            getOwner().translateToAbsolute(rect);
            // add some offset on x
            float offsetOnX = getMargin();
            PrecisionRectangle minimum = new PrecisionRectangle();
            minimum.setWidth(offsetOnX);
            getOwner().translateToAbsolute(minimum);
            offsetOnX = (float) minimum.preciseWidth;
            // When the two margins would overlap, each becomes half the width, so every x clamps
            // to the centre; a 15-wide bus with margin 10 gives offset 7.5.
            if (2 * offsetOnX >= rect.width) {
            	offsetOnX = rect.width * 0.5f;
            }

            float x = reference.x;

            // Example: bounds x=100, width 200 and margin 10 at scale 1 clamp x into [110, 290],
            // so a reference at x=50 yields 110.
            x = Math.max(rect.x + offsetOnX, x);
            x = Math.min(rect.x + rect.width - offsetOnX, x);

            // start at the beginning of the polyline
            int i = 0;
            int size = line.getPoints().size();
            if (size == 0) {
                return new Point(0, 0);
            }
            
            int nodePosition = getNodePosition();
            // Vertices are tested two at a time from index 0; the first whose absolute y exceeds
            // the reference's y supplies the result's y.
            while (i < size) {
                Point pt = line.getPoints().getPoint(i);
                PrecisionPoint location = new PrecisionPoint(pt);
                getOwner().translateToAbsolute(location);
                if (reference.y < location.y) {
                	if (i >= 2 && nodePosition == 1) { 
                		Point previousVertex = line.getPoints().getPoint(i - 2);
                		location = new PrecisionPoint(previousVertex);
                        getOwner().translateToAbsolute(location);                		
                	}
                    location.preciseX = x;
                    location.updateInts();
                    return location;
                }
                i += 2;
            }
            // No tested vertex lies below the reference, so the last vertex's y is used and its
            // placeholder x of 0 is replaced by the clamped x.
            PrecisionPoint pt = new PrecisionPoint(0, line.getPoints().getPoint(size - 1).y);
            getOwner().translateToAbsolute(pt);
            pt.preciseX = x;
            pt.updateInts();
            return pt;
        }
    }

    /**
     * @return Returns the margin.
     */
    public float getMargin() {
        return margin;
    }
    
    /**
     * @param margin The margin to set.
     */
    public void setMargin(float margin) {
        this.margin = margin;
    }

    /**
     * @return Returns the nodePosition.
     */
    private int getNodePosition() {
        return nodePosition;
    }

    /**
     * Wrapping the inherited point in a PrecisionPoint keeps fractional coordinates through later
     * translations; null passes through.
     */
    public Point getReferencePoint() {
        Point ref = super.getReferencePoint();
        if (ref != null) {
            return new PrecisionPoint(ref);
        }
        return null;
    }
}
