package ilog.views.eclipse.graphlayout.requests;

import org.eclipse.gef.Request;

/**
 * This request is sent to an edit part when the adjusting state is modified.
 */
public class AdjustingRequest extends Request {

    private boolean adjusting;

    /**
     * Creates a new AdjustingRequest with the given adjusting boolean.
     */
    public AdjustingRequest(boolean adjusting) {
        // The request type is fixed here, so edit parts recognize this request by REQ_ADJUSTING
        // rather than by its class.
        super(RequestConstants.REQ_ADJUSTING);
        this.adjusting = adjusting;
    }

    /**
     * Returns the adjusting state carried by this request.
     */
    public boolean isAdjusting() {
        return adjusting;
    }
}
