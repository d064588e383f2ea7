/*
 * A bendpoint that is itself a precise point: it keeps double coordinates through its
 * PrecisionPoint superclass and returns itself as its location.
 */
package ilog.views.eclipse.graphlayout.draw2d;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * An absolute {@link org.eclipse.draw2d.Bendpoint} with a
 * {@link org.eclipse.draw2d.geometry.PrecisionPoint} absolute point.
 * 
 * 
 */
public class PrecisionAbsoluteBendpoint extends PrecisionPoint implements
        Bendpoint {
	private static final long serialVersionUID = 6667132869267886090L;

	public PrecisionAbsoluteBendpoint(PrecisionPoint point) {
        super(point);
    }
    
    public PrecisionAbsoluteBendpoint(double x, double y) {
        super(x, y);
    }

    /**
     * Returns this instance, not a copy, so changing the returned point moves the bendpoint
     * itself.
     */
    public Point getLocation() {
        return this;
    }

}
