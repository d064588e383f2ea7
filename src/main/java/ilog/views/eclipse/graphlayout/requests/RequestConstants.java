package ilog.views.eclipse.graphlayout.requests;

/**
 * Constants for use in Request Types. These constants are specific to ILOG JViews Grapher requests.
 */
public interface RequestConstants extends org.eclipse.gef.RequestConstants {

    /**
     * Request type for a SetAllBendpointsRequest.
     */
    String REQ_SET_ALL_BENDPOINTS = "Set All Bendpoints"; //$NON-NLS-1$

    /**
     * Request type for an AdjustingRequest.
     */
    String REQ_ADJUSTING = "Req Adjusting"; //$NON-NLS-1$

    /**
     * Request for adding anchor points.
     */
    String REQ_ADD_ANCHOR = "Req_Add_Anchor"; //$NON-NLS-1$

    /**
     * Request for moving anchor points.
     */
    String REQ_MOVE_ANCHOR = "Req_Move_Anchor"; //$NON-NLS-1$

    /**
     * Request for deleting anchor points.
     */
    String REQ_DELETE_ANCHOR = "Req_Delete_Anchor"; //$NON-NLS-1$

    /**
     * Request for showing anchor points.
     */
    String REQ_SHOW_ANCHOR = "Req_Show_Anchor"; //$NON-NLS-1$

    /**
     * Request for hiding anchor points.
     */
    String REQ_HIDE_ANCHOR = "Req_Hide_Anchor"; //$NON-NLS-1$

}
