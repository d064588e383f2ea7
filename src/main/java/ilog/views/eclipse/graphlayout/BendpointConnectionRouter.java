package ilog.views.eclipse.graphlayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;

/**
 * Routes each connection through its stored bendpoints, converting them from the lowest common
 * ancestor's coordinates to absolute and then to connection-relative coordinates on every pass.
 */
public class BendpointConnectionRouter extends AbstractRouter {
    /** Log the router invocations */
    public static final boolean DEBUG_ROUTER = GraphLayoutPlugin.getDefault().isDebugging()
            && "true".equalsIgnoreCase(Platform.getDebugOption("ilog.views.eclipse.graphlayout/debug/router")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Contains connection --> List(Bendpoint), where each Bendpoint is expressed in the
     * coordinates of the figure of the lowest common ancestor of the connection ends
     */
    private Map<Connection, List<Bendpoint>> constraints;

	/**
	 * This scratch point is shared by every router and reset before each addPoint. PointList
	 * stores the coordinates, so reusing it does not alias earlier entries.
	 */
	private static final PrecisionPoint A_POINT = new PrecisionPoint();

	private EditPartViewer viewer;
	
    public BendpointConnectionRouter(EditPartViewer viewer) {
		this.viewer = viewer;
        constraints = new HashMap<Connection, List<Bendpoint>>(11);
    }

    public List<Bendpoint> getConstraint(Connection connection) {
        return constraints.get(connection);
    }

    public void remove(Connection connection) {
        constraints.remove(connection);
    }

    public void route(Connection conn) {
        if (DEBUG_ROUTER) {
            System.err.println("Route " + conn.hashCode()); //$NON-NLS-1$ 
        }
        // Will contain the points that make the connection. The coordinates are relative to
        // the connection.
        PointList points = conn.getPoints();
        // The connection's own list is cleared and refilled, then handed back through setPoints.
        points.removeAllPoints();
        
        // Translate to the lowest common ancestor
        GraphicalEditPart sourceEditPart = AbstractGraphModel.getEditPartFromFigure(viewer, conn
                .getSourceAnchor().getOwner());
        GraphicalEditPart targetEditPart = AbstractGraphModel.getEditPartFromFigure(viewer, conn
                .getTargetAnchor().getOwner());
        final GraphicalEditPart lowestCommonAncestor;
        // If either anchor owner has no edit part, the viewer's contents stand in as the ancestor.
        if (sourceEditPart != null && targetEditPart != null) {
            lowestCommonAncestor = (GraphicalEditPart) AbstractGraphModel.getLowestCommonAncestor(
                    sourceEditPart, targetEditPart);
        } else {
            lowestCommonAncestor = (GraphicalEditPart) viewer.getContents();
        }
        
        IFigure parent = lowestCommonAncestor.getFigure();
        
        List bendpoints = getConstraint(conn);
        if (bendpoints == null) {
            bendpoints = Collections.emptyList();
        }
        Point ref2;
        Point ref1;
        // Without bendpoints each anchor aims at the other anchor's reference point. With
        // bendpoints, the source aims at the first bendpoint and the target aims at the last.
        if (bendpoints.isEmpty()) {
            ref2 = conn.getTargetAnchor().getReferencePoint();
            ref1 = conn.getSourceAnchor().getReferencePoint();
        } else {
            Point firstBendpoint = new PrecisionPoint(((Bendpoint) bendpoints.get(0)).getLocation());
            // Bendpoints go from the ancestor figure's coordinates to absolute;
            // translateFromAbsolute applies the reverse steps in reverse order.
            parent.translateToParent(firstBendpoint);
            parent.translateToAbsolute(firstBendpoint);
            ref2 = firstBendpoint;
            Point lastBendpoint = new PrecisionPoint(((Bendpoint) bendpoints.get(bendpoints.size() - 1)).getLocation());
            parent.translateToParent(lastBendpoint);
            parent.translateToAbsolute(lastBendpoint);
            ref1 = lastBendpoint;
        }
        // Without bendpoints, bus ends aim at each other, so order matters here. A target bus is
        // resolved first against ref1, and a source bus then uses that result. With two buses,
        // the source follows the target's position on its bus. With bendpoints, a bus end aims
        // at its neighbouring bendpoint like any other end.
        if (bendpoints.isEmpty() && conn.getTargetAnchor() instanceof BusAnchor) {
            ref2 = conn.getTargetAnchor().getLocation(ref1);
        }
        if (bendpoints.isEmpty() && conn.getSourceAnchor() instanceof BusAnchor) {
            ref1 = conn.getSourceAnchor().getLocation(ref2);
        }
        // Absolute anchor locations are made relative to the connection before being stored.
        A_POINT.setLocation(conn.getSourceAnchor().getLocation(ref2));
        conn.translateToRelative(A_POINT);
        points.addPoint(A_POINT);
        for (int i = 0; i < bendpoints.size(); i++) {
            A_POINT.setLocation(((Bendpoint) bendpoints.get(i)).getLocation());
            parent.translateToParent(A_POINT);
            parent.translateToAbsolute(A_POINT);
            conn.translateToRelative(A_POINT);
            points.addPoint(A_POINT);
        }
        A_POINT.setLocation(conn.getTargetAnchor().getLocation(ref1));
        conn.translateToRelative(A_POINT);
        points.addPoint(A_POINT);
        conn.setPoints(points);
        printPoints(points);
    }

    /**
     * @see org.eclipse.draw2d.ConnectionRouter#setConstraint(org.eclipse.draw2d.Connection,
     * java.lang.Object)
     */
    public void setConstraint(Connection connection, Object constraint) {
        // A null constraint drops the bendpoints, so the next route draws a straight line between
        // the anchors.
        if (constraint == null) {
            constraints.remove(connection);
            return;
        }
        if (DEBUG_ROUTER) {
            System.err.println("Set constraint " + connection.hashCode()); //$NON-NLS-1$ 
        }
        // connection anchors may be null when changing the model
        if (connection.getSourceAnchor() != null && connection.getTargetAnchor() != null) {
            printPoints((List) constraint);
        }
        // The list is stored unchecked. Its elements must be Bendpoints in the lowest common
        // ancestor's coordinates, or the casts in route fail.
        constraints.put(connection, (List<Bendpoint>) constraint);
    }

    // use only when all parts are in the appropriate parents
    public static void translateFromAbsolute(EditPartViewer viewer, Connection conn, Translatable point) {
        // Translate to the lowest common ancestor
        GraphicalEditPart sourceEditPart = AbstractGraphModel.getEditPartFromFigure(viewer, conn
                .getSourceAnchor().getOwner());
        GraphicalEditPart targetEditPart = AbstractGraphModel.getEditPartFromFigure(viewer, conn
                .getTargetAnchor().getOwner());
        // Unlike route, there is no fallback to the viewer's contents, so both anchor owners must
        // resolve to edit parts.
        final GraphicalEditPart lowestCommonAncestor = (GraphicalEditPart) AbstractGraphModel.getLowestCommonAncestor(
                sourceEditPart, targetEditPart);
        IFigure parent = lowestCommonAncestor.getFigure();
        parent.translateToRelative(point);
        parent.translateFromParent(point);
    }

    private void printPoints(List<Bendpoint> points) {
        if (!DEBUG_ROUTER) {
            return;
        }
        Iterator<Bendpoint> it = points.iterator();
        while (it.hasNext()) {
            Bendpoint point = it.next();
            System.err.print(" | " + point.getLocation()); //$NON-NLS-1$
        }
        System.err.println(""); //$NON-NLS-1$
    }

    private void printPoints(PointList points) {
        if (!DEBUG_ROUTER) {
            return;
        }
        for (int i = 0; i < points.size(); i++) {
            Point pt = points.getPoint(i);
            System.err.print(" | " + pt); //$NON-NLS-1$
        }
        System.err.println(""); //$NON-NLS-1$
    }
}
