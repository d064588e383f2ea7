package ilog.views.eclipse.graphlayout;

import ilog.views.eclipse.graphlayout.internal.GraphMode;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Connection anchor defined by an unconstrained location, specified relative to
 * the top left corner of the bounding rectangle of an owner shape.
 * <p>
 * The term is a pair of doubles (x,y) (Strings), where both values are
 * expressed in the coordinate system defined by the bounding rectangle of the
 * owner node. The x value runs from 0.0 at the left to 1.0 at the right, the y
 * value runs from 0.0 at the top of the box to 1.0 at the bottom.
 */
public class FreeAnchor extends AbstractConnectionAnchor {
	private static final char TERMINAL_START_CHAR = '(';
	private static final char TERMINAL_DELIMITER_CHAR = ',';
	private static final char TERMINAL_END_CHAR = ')';

	// current position, null if "center" of shape
	private PrecisionPoint location;

	// Utility fields
	// all sorts of sizes are computed in here.
	private static PrecisionRectangle SINGLETON = new PrecisionRectangle();

	private GraphMode mode = GraphMode.VIEW_MODE;

	/**
	 * Constructor.
	 * 
	 * @param figure
	 *            the owner shape of this anchor
	 */
	public FreeAnchor(IFigure figure) {
		super(figure);
	}

	/**
	 * @see org.eclipse.draw2d.ConnectionAnchor
	 */
	public Point getLocation(Point reference) {
		Rectangle r = getBox();

		if (location != null) { // constrained position
			// SINGLETON is static scratch shared by all anchors. Every use rewrites all four
			// fields before reading, and only new points are returned, never the rectangle.
			PrecisionRectangle rect = SINGLETON;
			rect.setX(r.x);
			rect.setY(r.y);
			rect.setWidth(r.width);
			rect.setHeight(r.height);
			getOwner().translateToAbsolute(rect);
			// location holds fractions of the box. Example: (0.25,0.5) on an absolute box at
			// (100,200) sized 40x20 gives (110,210).
			return new PrecisionPoint(location.preciseX * rect.preciseWidth + rect.preciseX, location.preciseY * rect.preciseHeight + rect.preciseY);
		}

		if (reference != null) {
			// The anchor is "free", so best location is near reference point:
			// the point where the line from the center to the reference
			// crosses the border of the box.
			PrecisionRectangle rect = SINGLETON;
			rect.setX(r.x);
			rect.setY(r.y);
			rect.setWidth(r.width);
			rect.setHeight(r.height);
			// Growing the box by one unit up and to the left puts the result on its border line.
			// Example: box (0,0,10,10) becomes (-1,-1,11,11) with center 4.5,4.5. A reference at
			// (20,4.5) gives a scale of 0.5/(15.5/11) and lands at x=10.
			rect.translate(-1, -1);
			rect.resize(1, 1);
			double x = reference.x;
			double y = reference.y;
			if (reference instanceof PrecisionPoint) {
				x = ((PrecisionPoint) reference).preciseX;
				y = ((PrecisionPoint) reference).preciseY;
			}
			getOwner().translateToAbsolute(rect);
			double centerX = rect.preciseX + 0.5 * rect.preciseWidth;
			double centerY = rect.preciseY + 0.5 * rect.preciseHeight;
			// An empty box, or a reference exactly at the center, would make the scale divide by
			// zero, so the center is returned instead.
			if (rect.isEmpty() || (x == centerX && y == centerY)) {
				return new PrecisionPoint(centerX, centerY);
			}
			double dx = x - centerX;
			double dy = y - centerY;
			// R=50%
			double scale = 0.5 / Math.max(Math.abs(dx) / rect.preciseWidth, Math.abs(dy) / rect.preciseHeight);
			return new PrecisionPoint((centerX + dx * scale), (centerY + dy * scale));
		}

		// No location and no reference: use the center of the box
		PrecisionPoint p = new PrecisionPoint(getCenter(r));
		getOwner().translateToAbsolute(p);
		return p;		
	}

	/**
	 * Sets the location of this anchor.
	 * 
	 * @param p
	 *            anchor location in absolute coordinates, or null to reset to
	 *            center of shape
	 */
	public void setAbsoluteLocation(Point p) {
		if (p == null) {
			location = null;
			return;
		}
		Rectangle b = getBox();
		PrecisionRectangle rect = SINGLETON;
		rect.setX(b.x);
		rect.setY(b.y);
		rect.setWidth(b.width);
		rect.setHeight(b.height);
		getOwner().translateToAbsolute(rect);
		double x = p.x;
		double y = p.y;
		if (p instanceof PrecisionPoint) {
			x = ((PrecisionPoint) p).preciseX;
		}
		if (p instanceof PrecisionPoint) {
			y = ((PrecisionPoint) p).preciseY;
		}
		location = new PrecisionPoint();
		// This is the inverse of the constrained branch of getLocation. A zero-width or
		// zero-height box gives an infinite or NaN fraction, not an exception.
		location.preciseX = (x - rect.preciseX) / rect.preciseWidth;
		location.preciseY = (y - rect.preciseY) / rect.preciseHeight;
	}

	/**
	 * Return the owner bounds.
	 * 
	 * @return bounds
	 */
	public Rectangle getBox() {
		// In view mode the origin comes from the owner's own bounds, and only the size comes from
		// GraphModel.getBounds.
		Rectangle r = getBounds(getOwner());
		if (mode == GraphMode.VIEW_MODE) {
			Rectangle ownerBounds = getOwner().getBounds();
			PrecisionRectangle pr = new PrecisionRectangle(ownerBounds);
			pr.preciseWidth = r.width;
			pr.preciseHeight = r.height;
			if (r instanceof PrecisionRectangle) {
				pr.preciseWidth = ((PrecisionRectangle) r).preciseWidth;
				pr.preciseHeight = ((PrecisionRectangle) r).preciseHeight;
			}
			pr.updateInts();
			return pr;
		}
		return r;
	}

	/**
	 * @see org.eclipse.draw2d.ConnectionAnchor
	 */
	public Point getReferencePoint() {
		// Returns the anchor cursor position in absolute coordinates
		return getAnchorPosition();
	}

	private PrecisionPoint getCenter(Rectangle r) {
		double x = r.x;
		double y = r.y;
		double w = r.width;
		double h = r.height;
		if (r instanceof PrecisionRectangle) {
			PrecisionRectangle pr = (PrecisionRectangle) r;
			x = pr.preciseX;
			y = pr.preciseY;
			w = pr.preciseWidth;
			h = pr.preciseHeight;
		}
		return new PrecisionPoint(x + w / 2.0, y + h / 2.0);
	}

	// returns a terminal string given a relative location
	private String composeTerminalString(PrecisionPoint pt) {
		StringBuffer terminal = new StringBuffer(24);
		terminal.append(TERMINAL_START_CHAR);
		// Produces "(x,y)" from Double's string form, e.g. "(0.25,0.5)", which parseTerminalString
		// reads back to the same values.
		terminal.append(pt.preciseX);
		terminal.append(TERMINAL_DELIMITER_CHAR);
		terminal.append(pt.preciseY);
		terminal.append(TERMINAL_END_CHAR);
		return terminal.toString();
	}

	/**
	 * Indicates whether this anchor is defined by the center of the owner
	 * shape.
	 * 
	 * @return true if center of owner shape
	 */
	public boolean isDefaultAnchor() {
		if (location == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the terminal string
	 */
	public String getTerminal() {
		if (isDefaultAnchor()) {
			// The default center anchor is written as an empty terminal.
			return ""; //$NON-NLS-1$
		} else {
			return composeTerminalString(location);
		}
	}

	/**
	 * Given a terminal string, returns the corresponding PrecisionPoint
	 * 
	 * @param terminal
	 *            terminal string to parse
	 * @return the PrecisionPoint corresponding to the terminal or null if
	 *         terminal is not recognized
	 */
	public static PrecisionPoint parseTerminalString(String terminal) {
		// Any parse failure returns null, including null input, a missing ',' or ')', or a
		// non-number. A missing '(' is tolerated, because indexOf's -1 plus one starts at index 0.
		try {
			return new PrecisionPoint(Double.parseDouble(terminal.substring(terminal.indexOf(TERMINAL_START_CHAR) + 1,
					terminal.indexOf(TERMINAL_DELIMITER_CHAR))), Double.parseDouble(terminal.substring(terminal.indexOf(TERMINAL_DELIMITER_CHAR) + 1,
					terminal.indexOf(TERMINAL_END_CHAR))));
		} catch (Exception ignoredThisIsAnInvalidTerminal) {
			// Invalid hypothetical terminal
		}
		return null;
	}

	/**
	 * Set the relative location of this anchor.
	 * 
	 * @param point
	 *            relative position to set
	 */
	public void setRelativeLocation(PrecisionPoint point) {
		// The point itself is kept, so later changes to it move the anchor; null resets to the
		// center.
		location = point;
	}

	private static Rectangle getBounds(IFigure figure) {
		return GraphModel.getBounds(figure);
	}

	// the anchor cursor (absolute)
	private Point getAnchorPosition() {
		Rectangle r = getBox();
		PrecisionRectangle rect = SINGLETON;
		rect.setX(r.x);
		rect.setY(r.y);
		rect.setWidth(r.width);
		rect.setHeight(r.height);
		getOwner().translateToAbsolute(rect);
		// The reference point is either the center or the stored fraction, both in absolute
		// coordinates.
		if (isDefaultAnchor()) {
			return getCenter(rect);
		} else {
			return new PrecisionPoint(location.preciseX * rect.preciseWidth + rect.preciseX, location.preciseY * rect.preciseHeight + rect.preciseY);
		}
	}

	private boolean canMove;

	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}

	public boolean isCanMove() {
		return canMove;
	}

}
