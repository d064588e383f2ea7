package ilog.views.eclipse.graphlayout.requests;

import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.Request;

/**
 * This request is sent to a connection edit part to replace all the bendpoints of its
 * connection at once, optionally with the reference points of its two ends. Its type is
 * {@link RequestConstants#REQ_SET_ALL_BENDPOINTS}.
 */
public class SetAllBendpointRequest extends Request {

    private final List<PrecisionPoint> points;

    private final PrecisionPoint sourceReferencePoint;

    private final PrecisionPoint targetReferencePoint;

    /**
     * Creates a request that sets the given bendpoints only.
     */
    public SetAllBendpointRequest(Object type, List<PrecisionPoint> points) {
        this(type, points, null, null);
    }

    /**
     * Creates a request that sets the given bendpoints and the reference points of the source
     * and target ends.
     */
    public SetAllBendpointRequest(Object type, List<PrecisionPoint> points,
                                  PrecisionPoint sourceReferencePoint, PrecisionPoint targetReferencePoint) {
        super(type);
        this.points = points;
        this.sourceReferencePoint = sourceReferencePoint;
        this.targetReferencePoint = targetReferencePoint;
    }

    /**
     * Returns the new bendpoints, from the source end to the target end.
     */
    public List<PrecisionPoint> getPoints() {
        return points;
    }

    /**
     * Returns the reference point of the source end, or <code>null</code>.
     */
    public PrecisionPoint getSourceReferencePoint() {
        return sourceReferencePoint;
    }

    /**
     * Returns the reference point of the target end, or <code>null</code>.
     */
    public PrecisionPoint getTargetReferencePoint() {
        return targetReferencePoint;
    }
}
