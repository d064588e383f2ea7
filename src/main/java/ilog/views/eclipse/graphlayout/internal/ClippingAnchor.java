package ilog.views.eclipse.graphlayout.internal;

import ilog.views.eclipse.graphlayout.FreeAnchor;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * This class provides an anchor for the end of a freely positioned
 * connection.
 * The connection's end point is clipped to the shape of the owner figure.
 */
public class ClippingAnchor extends FreeAnchor {

	/**
	 * Creates a new ClippingAnchor with the given owner figure.
	 * @param owner The anchor's owner figure
	 */
	public ClippingAnchor(IFigure owner) {
		super(owner);
	}

	/**
	 * Computes the anchor's location based on the reference point to connect to. 
	 * The connection's end point is clipped to the shape of the target figure.
	 */
	@Override
	public Point getLocation(Point reference) {
		// The unclipped location from FreeAnchor becomes the start of the clipping ray, and the
		// reference point gives its direction.
		Point p = super.getLocation(reference);
		if (reference == null) {
			// don't know where the end point will be: can't do the clipping
			return p;
		} else {
			return getClippedPoint(p, reference);
		}
	}

	/**
	 * Computes the clipped endpoint of the poly line based on the target's shape.
	 * @param p Start point of the line
	 * @param reference Reference point to use as initial value for the calculation
	 * @return The clipped end point
	 */
	private Point getClippedPoint(Point p, Point reference) {
		// Polygons and ellipses are clipped to their outline. Any other owner figure is clipped to
		// its bounds rectangle.
		PrecisionPoint clippedPoint = ClippingUtil.getClippedPoint(this.getOwner(), new PrecisionPoint(p), new PrecisionPoint(reference));
		// Round the precise result into the integer x and y that Point callers read, whichever
		// clipping path produced it.
		clippedPoint.updateInts();
		return clippedPoint;
	}

}
