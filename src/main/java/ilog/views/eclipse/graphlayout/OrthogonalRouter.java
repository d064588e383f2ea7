package ilog.views.eclipse.graphlayout;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.gef.EditPartViewer;

/**
 * Connection router that produces orthogonal routings for {@link Connection}
 * objects of a graph.
 * <p>
 * Nodes are represented by rectangles.
 * The connection routing rules are:
 * <ul>
 * <li> make sure the connection is attached to the correct sides of the 
 * source and target nodes, its first and last segments being either vertical 
 * or horizontal depending on the sides it is attached to,
 * <li> try to assign a number of segments of the connection that 
 *  is the most intuitive for the drawing to be nice
 *  <li> make sure all segments are either horizontal or vertical.
 * </ul>
 * For that, for each source and target nodes, {@link #getSide(Point, PrecisionRectangle)}
 * computes the side of the node closest to the tested point.
 * Then, the router decides if the resulting segment defined by the initial point
 * and the node boundary should be horizontal. If this value disagrees with the
 * previous value, the connection has to be modified (in this case, another segment,
 * vertical this time (since the segments are expected to be alternatively 
 * vertical and horizontal) is inserted.
 * If the beginning and end of the connection are disagreeing on the required
 * number of segments, a new segment is inserted, and all segments endpoints are
 * recalculated.
 * 
 * @see #route(Connection)
 */
public class OrthogonalRouter extends BendpointConnectionRouter{
	static final int Left = 0;
	static final int Right = 1;
	static final int Bottom = 2;
	static final int Top = 3;

	/**
	 * Shared scratch point that each getPoint(APOINT, i) call overwrites. Read its coordinates
	 * before the next call.
	 */
	private static Point APOINT = new Point();

	/**
	 * Constructs an OrthogonalRouter.
	 */
	public OrthogonalRouter(EditPartViewer graphView) {
		super(graphView);
	}
	
	@Override
	public void route(Connection conn) {
		// The superclass computes the points first. This router only realigns them and adds points
		// where needed.
		super.route(conn);
		if ((conn.getSourceAnchor() == null)
				|| (conn.getTargetAnchor() == null))
			return;
		IFigure source = conn.getSourceAnchor().getOwner();
		IFigure target = conn.getTargetAnchor().getOwner();
		if ((source == null) || (target == null))
			return;
		PointList points = new PointList();
		points.addAll(conn.getPoints());

		// Node bounds are moved into the connection's coordinate system so they can be compared
		// with its points.
		PrecisionRectangle r1 = new PrecisionRectangle(source.getBounds());
		source.translateToAbsolute(r1);
		conn.translateToRelative(r1);
		PrecisionRectangle r2 = new PrecisionRectangle(target.getBounds());
		target.translateToAbsolute(r2);
		conn.translateToRelative(r2);

		// A segment leaving through the left or right side must be horizontal; one leaving through
		// the top or bottom must be vertical.
		boolean h1 = isHorizontal(points.getFirstPoint(), r1);
		boolean h2 = isHorizontal(points.getLastPoint(), r2);

		boolean modification = false;
		int n = points.size();
		if (n < 2)
			return;
		// Segments alternate between horizontal and vertical. The end segments share an
		// orientation only with an odd segment count, that is an even point count.
		if (h1 == h2) {
			// A straight two-point line is kept as it is, even if its orientation differs from h1.
			if (n == 2) {
				Point p1 = points.getPoint(0);
				Point p2 = points.getPoint(1);
				if (p1.x == p2.x) {// vertical line
					return;
				} else if (p1.y == p2.y)// horizontal line
				{
					return;
				}
				// A diagonal is split by inserting its midpoint twice. Example: with h1,
				// (0,0)-(10,20) becomes (0,0),(5,0),(5,20),(10,20).
				Point midpoint = new Point(0.5f * (p1.x + p2.x),
						0.5f * (p1.y + p2.y));
				Point midpointCopy = new Point(midpoint);
				points.insertPoint(midpoint, 1);
				points.insertPoint(midpointCopy, 2);
				n = 4;
				modification = true;
			} else if ((n & 1) == 1) {
				// Repeating the last point adds a zero-length segment that fixes the parity. The
				// alignment step below then moves it into place.
				points.addPoint(new Point(points.getLastPoint()));
				n++;
				modification = true;
			}
		} else if ((n & 1) == 0) {
			points.addPoint(new Point(points.getLastPoint()));
			n++;
			modification = true;
		}
		if (!modification) {
			// The parity is already right, but the points are realigned if any segment is
			// diagonal.
			modification = !isOrthogonal(points, h1);
		}
		if (modification) {
			boolean h = h1;
			Point p0 = points.getPoint(APOINT, 0);
			int x0 = p0.x;
			int y0 = p0.y;
			// Each interior point is snapped to the previous one along the expected orientation.
			// The first and last points never move.
			for (int i = 1; i < (n - 1); i++) {
				Point p = points.getPoint(APOINT, i);
				if (h)
					p.y = y0;
				else
					p.x = x0;
				points.setPoint(p, i);

				x0 = p.x;
				y0 = p.y;
				h = !h;
			}
			Point p = points.getPoint(APOINT, n - 1);
			x0 = p.x;
			y0 = p.y;
			// The last interior point is realigned to the endpoint so the final segment meets it.
			// For 3 points with h1, the middle point becomes (last.x, first.y).
			p = points.getPoint(APOINT, n - 2);
			if (h)
				p.y = y0;
			else
				p.x = x0;
			points.setPoint(p, n - 2);
			modification = true;
		}
		if (modification)
			conn.setPoints(points);
	}

	private boolean isHorizontal(Point p, PrecisionRectangle r) {
		int side = getSide(p, r);
		if ((side == Left) || (side == Right))
			return true;
		return false;
	}

	/**
	 * Points on the border count as inside.
	 */
	private boolean insideRect(PrecisionRectangle r, PrecisionPoint p) {
		if (p.preciseX < r.preciseX)
			return false;
		if (p.preciseX > r.preciseRight())
			return false;
		if (p.preciseY < r.preciseY)
			return false;
		if (p.preciseY > r.preciseBottom())
			return false;
		return true;
	}

	/**
	 * Inside the rectangle, the nearest edge wins. Outside, a point within the rectangle's span
	 * picks the side facing it. In a corner region, the side across the larger gap wins: for
	 * bounds (0,0,100,50), the point (-5,-30) gives Top. On ties the later comparison wins.
	 */
	private int getSide(Point point, PrecisionRectangle r) {
		PrecisionPoint p = (point instanceof PrecisionPoint) ? (PrecisionPoint)point : new PrecisionPoint(point);
		boolean inside = insideRect(r, p);

		double dL = r.preciseX - p.preciseX;
		if (dL < 0)
			dL = -dL;
		double dR = r.preciseX + r.preciseWidth - p.preciseX;
		if (dR < 0)
			dR = -dR;
		double dT = r.preciseY - p.preciseY;
		if (dT < 0)
			dT = -dT;
		double dB = r.preciseY + r.preciseHeight - p.preciseY;
		if (dB < 0)
			dB = -dB;
		if (inside) {
			if (dL < dR) {
				if (dT < dB) {
					if (dL < dT)
						return Left;
					return Top;
				} else {
					if (dL < dB)
						return Left;
					return Bottom;
				}
			}
			if (dT < dB) {
				if (dR < dT)
					return Right;
				return Top;
			} else {
				if (dR < dB)
					return Right;
				return Bottom;
			}
		}

		// point outside the rectangle
		// assume the connection goes from this point to the center of the rect
		if ((r.preciseX <= p.preciseX) && (p.preciseX <= r.preciseRight())) {
			// horizontal range
			if (p.preciseY < (r.preciseY + 0.5 * r.preciseHeight)) {
				// above
				return Top;
			} else {
				// bellow
				return Bottom;
			}
		} else if ((r.preciseY <= p.preciseY)
				&& (p.preciseY <= r.preciseBottom())) {
			// vertical range
			if (p.preciseX < (r.preciseX + 0.5 * r.preciseWidth)) {
				// left
				return Left;
			} else {
				// right
				return Right;
			}
		} else {
			if (dL < dR) {
				if (dT < dB) {
					if (dL < dT)
						return Top;
					return Left;
				} else {
					if (dL < dB)
						return Bottom;
					return Left;
				}
			}
			if (dT < dB) {
				if (dR < dT)
					return Top;
				return Right;
			} else {
				if (dR < dB)
					return Bottom;
				return Right;
			}
		}
	}

	/**
	 * Starts with the given orientation and flips it for each segment. Any segment whose shared
	 * coordinate differs makes the list non-orthogonal.
	 */
	private boolean isOrthogonal(PointList points, boolean isHorizontal) {
		boolean h = isHorizontal;
		int n = points.size();
		for (int i = 1; i < n; i++) {
			if (h) {
				if (points.getPoint(APOINT, i).y != points.getPoint(APOINT,
						i - 1).y)
					return false;
			} else {
				if (points.getPoint(APOINT, i).x != points.getPoint(APOINT,
						i - 1).x)
					return false;
			}
			h = !h;
		}
		return true;
	}

}
