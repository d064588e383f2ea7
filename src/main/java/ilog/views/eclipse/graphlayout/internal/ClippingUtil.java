package ilog.views.eclipse.graphlayout.internal;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Polygon;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Utility class to clip a line at the border of a figure.
 * 
 */
public class ClippingUtil {

    /**
     * The polygon's points are copied into new PrecisionPoint objects, so translating them in
     * place leaves the figure's own point list untouched.
     */
    private static final PrecisionPoint[] getPolyPoints(Polyline polyline) {
        PointList ptlist = polyline.getPoints();
        int n = ptlist.size();
        PrecisionPoint[] ppts = new PrecisionPoint[n];
        for (int i = 0; i < n; i++)
            ppts[i] = new PrecisionPoint(ptlist.getPoint(i));
        return ppts;
    }

    /**
     * Gets the clipped point.
     * 
     * @param ownerFigure the owner figure
     * @param start the start
     * @param end the end
     * @return the clipped point
     */
    public static PrecisionPoint getClippedPoint(IFigure ownerFigure, PrecisionPoint start, PrecisionPoint end) {
        // Either point missing means there is no ray to clip along. Callers get null and must
        // handle it.
        if (start == null || end == null) {
            return null;
        }
        // Equal points give the ray no direction. A copy is returned so the caller can change it
        // without changing start.
        if (start.equals(end)) {
            return new PrecisionPoint(start);
        } else if (ownerFigure instanceof Polygon) {
            // clip to polygon
            Polygon edge = (Polygon) ownerFigure;
            // Polygon points are in the figure's own coordinates. They are moved into absolute
            // coordinates, the same space the rectangle and ellipse paths use.
            PrecisionPoint[] shapePpts = ClippingUtil.getPolyPoints(edge);

            for (int i = 0; i < shapePpts.length; i++) {
                edge.translateToAbsolute(shapePpts[i]);
            }

            // The polygon is always treated as a closed path.
            return ClippingUtil.getClippedPoint(shapePpts, start, end);
        } else if (ownerFigure instanceof Ellipse) {
            // clip to ellipse inscribing bounds
            Ellipse e = (Ellipse) ownerFigure;
            return ClippingUtil.getClippedPoint(e, start, end);
        }
        // clip to owner bounds
        PrecisionRectangle rect = new PrecisionRectangle(ownerFigure.getBounds());
        ownerFigure.translateToAbsolute(rect);
        return getClippedPoint(rect, start, end);
    }

    private static PrecisionPoint getClippedPoint(PrecisionRectangle r, PrecisionPoint p, PrecisionPoint end) {
        PrecisionPoint[] ppts = new PrecisionPoint[4];
        // Corners run top-left, top-right, bottom-right, bottom-left. For r = (10, 20, 30, 40)
        // they are (10,20), (40,20), (40,60), (10,60).
        ppts[0] = new PrecisionPoint(r.x, r.y);
        ppts[1] = new PrecisionPoint(r.x + r.width, ppts[0].preciseY);
        ppts[2] = new PrecisionPoint(ppts[1].preciseX, r.y + r.height);
        ppts[3] = new PrecisionPoint(r.x, ppts[2].preciseY);

        return getClippedPoint(ppts, p, end);
    }

    private static PrecisionPoint getClippedPoint(PrecisionPoint[] ppts, PrecisionPoint p, PrecisionPoint end) {
        // There is one slot per vertex, and the returned count says how many are filled.
        PrecisionPoint[] pslot = new PrecisionPoint[ppts.length];
        int nhits = LineIntersectsPolyPoints(p, end, ppts, true, pslot);
        return BestClipPointOnRay(p, end, pslot, nhits);
    }

    private static PrecisionPoint getClippedPoint(Ellipse ellipseEdge, PrecisionPoint p, PrecisionPoint end) {
        // A line meets an ellipse at most twice, so two slots suffice.
        PrecisionPoint[] ellslot = new PrecisionPoint[2];
        PrecisionRectangle rect = new PrecisionRectangle(ellipseEdge.getBounds());
        ellipseEdge.translateToAbsolute(rect);
        int nhits = LineIntersectsEllipse(p, end, rect, ellslot);
        return BestClipPointOnRay(p, end, ellslot, nhits);
    }

    /**
     * Calculate and return the intersection points between a line
     * and a polyline path. The method first calculates the individual
     * intersection between the line and every segment in the path, then
     * it filters out any duplicates from the result.
     *
     * @param p1 line first endpoint
     * @param p2 line second endpoint
     * @param ppts the polyline path
     * @param closePath boolean indicating if path should be closed
     * @param slot results array to store the intersection points
     * @return number of intersection points
     */
    public static int LineIntersectsPolyPoints(
    		PrecisionPoint p1, PrecisionPoint p2, PrecisionPoint[] ppts,
    		boolean closePath, PrecisionPoint[] slot) {
    	// Walks the path one segment at a time. ppt is the current vertex, pnext the next one and
    	// pprev the one before. phit is scratch output and is replaced by a fresh object only
    	// after it has been stored in slot.
    	int nhits = 0;
    	PrecisionPoint pprev=null, pnext=null, ppt=null;
    	PrecisionPoint phit = new PrecisionPoint();
    	PrecisionPoint pm1 = new PrecisionPoint();
    	PrecisionPoint pm2 = new PrecisionPoint();
    	boolean startHit=false,hitVtx=false,prevHit=false;
    	PrecisionPoint ppt0 = null;

    	PrecisionPoint lastHit = null;

    	for (int i = 0; i < ppts.length; i++) {
    		pnext = ppts[i];
    		if (ppt != null &&
    				LineIntersectsSegment(p1, p2, ppt, pnext, phit)) {
    			// A line through a shared vertex hits both adjacent segments at the same point.
    			// Comparing with the last stored hit keeps that point only once.
    			if (lastHit == null || !lastHit.equals(phit)) {
    				lastHit = phit;
    				slot[nhits++] = phit;
    				// slot keeps the stored object, so later tests must write into a new one.
    				phit = new PrecisionPoint();
    				// hitVtx is never reset. Once any segment hit is recorded, every later vertex
    				// test in this method is skipped.
    				hitVtx = true;
    				if (i == 1) startHit = true;
    			}
    		}

    		// While nothing has been recorded, vertex ppt is itself recorded when the line crosses
    		// the chord joining the midpoints of its two adjacent edges. pprev is set only from
    		// the third iteration, when both edges exist.
    		if (pprev != null && !prevHit && !hitVtx) {
    			pm1.preciseX  = 0.5 * (pprev.preciseX + ppt.preciseX);
    			pm1.preciseY  = 0.5 * (pprev.preciseY + ppt.preciseY);
    			pm2.preciseX  = 0.5 * (ppt.preciseX + pnext.preciseX);
    			pm2.preciseY  = 0.5 * (ppt.preciseY + pnext.preciseY);
    			// Keep the integer fields in step with the precise midpoints before they are
    			// compared and intersected.
    			pm1.updateInts();
    			pm2.updateInts();
    			if (LineIntersectsSegment(p1, p2, pm1, pm2, phit)) {
    				if (lastHit == null || !lastHit.equals(ppt)) {
    					lastHit = ppt;
    					slot[nhits++] = ppt;
    				}
    			}
    		}

    		pprev = ppt;
    		ppt = pnext;
    		prevHit = hitVtx; // whether a segment hit has been recorded so far
    	}

    	// The first hit is kept because the closing edge ends at ppts[0] and may reproduce it. The
    	// closing checks compare against both the last and the first hit.
    	PrecisionPoint firstHit = (nhits > 0) ? slot[0] : null;

    	// With two points the closing edge would repeat the one segment already tested. Three or
    	// more points also guarantees that pprev is set for the vertex test below.
    	if (ppts.length > 2 && closePath) {
    		ppt0 = ppts[0];
    		if (LineIntersectsSegment(p1, p2, ppt, ppt0, phit)) {
    			if ((lastHit == null || !lastHit.equals(phit)) &&
    					(firstHit == null || !firstHit.equals(phit))) {
    				// New hit not a repeat of other hits
    				slot[nhits++] = phit;
    				phit = new PrecisionPoint();
    				hitVtx = true;
    			}
    		}

    		// This is the vertex test around the last point, using the last edge and the closing
    		// edge.
    		if (!prevHit && !hitVtx) {
    			pm1.preciseX  = 0.5 * (pprev.preciseX + ppt.preciseX);
    			pm1.preciseY  = 0.5 * (pprev.preciseY + ppt.preciseY);
    			pm2.preciseX  = 0.5 * (ppt.preciseX + ppt0.preciseX);
    			pm2.preciseY  = 0.5 * (ppt.preciseY + ppt0.preciseY);
    			pm1.updateInts();
    			pm2.updateInts();
    			if (LineIntersectsSegment(p1, p2, pm1, pm2, phit)) {
    				if ((lastHit == null || !lastHit.equals(ppt)) &&
    						(firstHit == null || !firstHit.equals(ppt))) {
    					lastHit = ppt;
    					slot[nhits++] = ppt;
    				}
    			}
    		}

    		// This is the vertex test around ppts[0]. pm1 works out to ppts[0] itself, so the
    		// chord runs from that vertex to the middle of the closing edge.
    		ppt0 = ppts[0];
    		if (!startHit && !hitVtx) {
    			pm1.preciseX  = 0.5 * (ppt0.preciseX + ppt0.preciseX);
    			pm1.preciseY  = 0.5 * (ppt0.preciseY + ppt0.preciseY);
    			pm2.preciseX  = 0.5 * (ppt.preciseX + ppt0.preciseX);
    			pm2.preciseY  = 0.5 * (ppt.preciseY + ppt0.preciseY);
    			pm1.updateInts();
    			pm2.updateInts();
    			if (LineIntersectsSegment(p1, p2, pm1, pm2, phit)) {
    				if ((lastHit == null || !lastHit.equals(ppt0)) &&
    						(firstHit == null || !firstHit.equals(ppt0))) {
    					slot[nhits++] = ppt0;
    				}
    			}
    		}
    	}

    	return nhits;
    }
    /**
     * Does the line defining the clipping ray intersect the specified segment.
     *
     * @param p1 line first point
     * @param p2 line second point
     * @param pm1 segment first point
     * @param pm2 segment second point
     * @param phit the intersection point
     * @return boolean is true if the line intersects the segment
     */
    public static boolean LineIntersectsSegment(PrecisionPoint p1, PrecisionPoint p2,
    		PrecisionPoint pm1, PrecisionPoint pm2, PrecisionPoint phit) {
    	// A degenerate segment is a single point. It is hit when it lies on the infinite line
    	// through p1 and p2, by an exact cross-product test. For p1 (0,0), p2 (2,2) and point
    	// (3,3), both sides are 6.
    	if (pm1.equals(pm2)) {
    		double lhs = (pm1.preciseX - p1.preciseX) * (p2.preciseY - p1.preciseY);
    		double rhs = (p2.preciseX - p1.preciseX) * (pm1.preciseY - p1.preciseY);
    		if (lhs == rhs) {
    			phit.preciseX = pm1.preciseX;
    			phit.preciseY = pm1.preciseY;
    			phit.updateInts();
    			return true;
    		}
    	} else {
    		// p1 and p2 define an unbounded line, and only the segment is range-checked. The check
    		// uses the segment's longer extent, so an axis-aligned segment is never tested along
    		// its zero-width axis. phit may be overwritten even when false is returned.
    		if (GetLineIntersection(p1, p2, pm1, pm2, phit) != null) {
    			double width  = (pm2.preciseX > pm1.preciseX) ? pm2.preciseX - pm1.preciseX : pm1.preciseX - pm2.preciseX;
    			double height = (pm2.preciseY > pm1.preciseY) ? pm2.preciseY - pm1.preciseY : pm1.preciseY - pm2.preciseY;
    			if (width > height) {
    				if ((pm1.preciseX <= phit.preciseX && phit.preciseX <= pm2.preciseX) ||
    						(pm2.preciseX <= phit.preciseX && phit.preciseX <= pm1.preciseX)) {
    					return true;
    				}
    			} else {
    				if ((pm1.preciseY <= phit.preciseY && phit.preciseY <= pm2.preciseY) ||
    						(pm2.preciseY <= phit.preciseY && phit.preciseY <= pm1.preciseY)) {
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
    /**
     * Does the line defining the clipping ray intersect the specified
     * elliptical shape, and if so where?
     * <p>
     * A line can intersect an ellipse in none, one or two places. Where appropriate
     * the points are stored in slot and a count of points stored returned.
     * <p>
     * The intersections are found by substituting the line equation into the
     * ellipse equation and solving the resulting quadratic. For lines that are
     * closer to vertical than horizontal the roles of x and y are swapped.
     *
     * @param p1 line first point
     * @param p2 line second point
     * @param rect rectangle that inscribes the ellipse
     * @param slot for any returned intersection points
     * @return int number of intersections found
     */
    public static int LineIntersectsEllipse(PrecisionPoint p1, PrecisionPoint p2,
            PrecisionRectangle rect, PrecisionPoint[] slot) {
        // Works in coordinates centred on the ellipse, with a and b the half-width and
        // half-height. slot needs at least two entries. When p1 equals p2 no hit is reported.
        int count = 0;
        double dx = p2.preciseX - p1.preciseX;
        double dy = p2.preciseY - p1.preciseY;
        double a = 0.5 * rect.width;
        double b = 0.5 * rect.height;
        double x0 = rect.x + a;
        double y0 = rect.y + b;
        // check most likely first
        if (dx != 0 || dy != 0) {
            // solve in x for mostly horizontal lines, in y otherwise
            double width = (dx > 0) ? dx : -dx;
            double height = (dy > 0) ? dy : -dy;
            // Mostly horizontal lines are written as y = slope * x + intercept and solved for x.
            // The else branch swaps the roles of x and y, so the slope never exceeds 1 in
            // magnitude and its divisor is never zero.
            if (width > height) {
                double slope = dy / dx;
                double intercept = p1.preciseY - y0 - slope * (p1.preciseX - x0);
                double sortra = a * a * slope * slope;
                double cc;
                // root is the discriminant, and a negative value means the line misses. Example:
                // rect (0, 0, 20, 20) and a line from (10,10) to (30,10) give a = b = 10, slope 0,
                // intercept 0 and root 100, so the hits are (20,10) and (0,10).
                double root = b * b + sortra - intercept * intercept;
                if (root >= 0) {
                    // non imaginary solution(s)
                    if (root == 0)   // one solution only
                        cc = -slope * intercept * a * a / (b * b + sortra);
                    else {
                        sortra = Math.sqrt(root);
                        cc = (a * b * sortra - slope * intercept * a * a) / (b * b + a * a * slope * slope);
                    }
                    // Coordinates are narrowed to float precision before being stored.
                    slot[0] = new PrecisionPoint((float) (cc + x0), (float) (slope * cc + intercept + y0));
                    count++;
                    if (root != 0) {
                        // There were actually two solutions, so calculate the second
                        cc = (-a * b * sortra - slope * intercept * a * a) / (b * b + a * a * slope * slope);
                        slot[1] = new PrecisionPoint((float) (cc + x0), (float) (slope * cc + intercept + y0));
                        count++;
                    }
                }
            } else {
                double slope = dx / dy;
                double intercept = p1.preciseX - x0 - slope * (p1.preciseY - y0);
                double sortra = b * b * slope * slope;
                double cc;
                double root = a * a + sortra - intercept * intercept;
                if (root >= 0) {
                    // non imaginary solution(s)
                    if (root == 0)   // one solution only
                        cc = -slope * intercept * b * b / (a * a + sortra);
                    else {
                        sortra = Math.sqrt(root);
                        cc = (a * b * sortra - slope * intercept * b * b) / (a * a + b * b * slope * slope);
                    }
                    slot[0] = new PrecisionPoint((float) (slope * cc + intercept + x0), (float) (cc + y0));
                    count++;
                    if (root != 0) {
                        // There were actually two solutions, so calculate the second
                        cc = (-a * b * sortra - slope * intercept * b * b) / (a * a + b * b * slope * slope);
                        slot[1] = new PrecisionPoint((float) (slope * cc + intercept + x0), (float) (cc + y0));
                        count++;
                    }
                }
            }
        }
        return count;
    }
    /**
     * Calculate which of the supplied shape intersections is the best to use
     * for the clipping ray intersection point. If there were no hits
     * <code>nhits</code> is zero and a copy of the ray start point is used, if
     * only one then that point is used. Where there is more than one hit
     * the function checks to see if an intersection is on the clipping ray.
     * If none is, the intersection with the shortest distance is selected,
     * otherwise from those hits that are on the ray the one with the
     * greatest distance is used.
     *
     * @param p1 ray start point
     * @param p2 ray end point
     * @param shapePpts intersection hit points
     * @param nhits num hits
     * @return the selected clip point
     */
    public static PrecisionPoint BestClipPointOnRay(PrecisionPoint p1,
    		PrecisionPoint p2, PrecisionPoint[] shapePpts, int nhits) {
    	PrecisionPoint pbest;
    	switch (nhits) {
    	case 0: // if no hits just return the start point
    		// A copy is returned, so the result never aliases the caller's start point.
    		pbest = new PrecisionPoint(p1);
    		break;
    	case 1: // if just one hit, there's no way back
    		// The single hit is returned as stored, not copied, whether or not it lies on the ray.
    		pbest = shapePpts[0];
    		break;
    	default: // if there was more than one hit
    		// Example: start (10,10), end (30,10) and hits (20,10) and (0,10). Only (20,10) is on
    		// the ray, so it wins even though both hits are 10 away.
    		PrecisionPoint ponray = null;
    		boolean onray = false;
    		PrecisionPoint pavoid = null;
    		double minDs = Double.MAX_VALUE;
    		double maxDonray = -1;
    		double dsx;
    		double dsy;
    		double ds;
    		// Squared distances keep the ordering without a square root. Null entries are skipped.
    		for (int i = 0; i < nhits; i++)
    			if (shapePpts[i] != null) {
    				// Calculate the square of the distance of the hit point from start
    				dsx = shapePpts[i].preciseX - p1.preciseX;
    				dsy = shapePpts[i].preciseY - p1.preciseY;
    				ds = dsx * dsx + dsy * dsy;
    				// Is the hit on the ray (between start and end points)?
    				if (PointOnRay(p1, p2, shapePpts[i])) {
    					if (!onray)
    						onray = true;
    					// The strict comparison keeps the first of equally far on-ray hits. The <=
    					// below keeps the last of equally near off-ray hits.
    					if (ds > maxDonray) {
    						// Keep track if this is the most distant hit which is on the ray
    						maxDonray = ds;
    						ponray = shapePpts[i];
    					}
    				} else if (!onray)
    					// this hit isn't on the ray yet
    					if (ds <= minDs) {
    						// but neither are any of the others, so keep track of the nearest
    						minDs = ds;
    						pavoid = shapePpts[i];
    					}
    			}
    		if (onray)
    			pbest = ponray;
    		else
    			pbest = pavoid;
    		break;
    	}
    	return pbest;
    }
    /**
     * Calculate if the candidate hit is on the line defining the clipping ray
     *
     * @param p1 ray start point
     * @param p2 ray end point
     * @param candidate hit being considered
     * @return boolean
     */
    private static boolean PointOnRay(PrecisionPoint p1, PrecisionPoint p2, PrecisionPoint candidate) {
        // Only checks that the candidate is not behind the start along the dominant axis. Nothing
        // bounds it at p2, so points past the end count. Equal extents use y, and p1 equal to p2
        // never matches.
        double dx = (p2.preciseX > p1.preciseX) ? p2.preciseX - p1.preciseX : p1.preciseX - p2.preciseX;
        double dy = (p2.preciseY > p1.preciseY) ? p2.preciseY - p1.preciseY : p1.preciseY - p2.preciseY;
        if (dx > dy) {
            // If line is largely horizontal compare the x coordinates
            if (p1.preciseX < p2.preciseX && p1.preciseX <= candidate.preciseX)
                return true;
            else if (p1.preciseX > p2.preciseX && p1.preciseX >= candidate.preciseX)
                return true;
        } else {
            // otherwise compare the y coordinates
            if (p1.preciseY < p2.preciseY && p1.preciseY <= candidate.preciseY)
                return true;
            else if (p1.preciseY > p2.preciseY && p1.preciseY >= candidate.preciseY)
                return true;
        }
        return false;
    }
    /**
     * Calculate the intersection point between two lines, each specified by a
     * pair of points.
     *
     * @param p1 first line first point
     * @param p2 first line second point
     * @param p3 second line first point
     * @param p4 second line second point
     * @param presult will be used to return the point of intersection
     * @return the intersection point or null if the lines are parallel or
     *         collinear
     */
    public static PrecisionPoint GetLineIntersection(PrecisionPoint p1,
    		PrecisionPoint p2, PrecisionPoint p3, PrecisionPoint p4, PrecisionPoint presult)
    {
    	return GetLineIntersection(p1.preciseX, p1.preciseY, p2.preciseX, p2.preciseY,
    			p3.preciseX, p3.preciseY, p4.preciseX, p4.preciseY, presult);
    }
    /**
     * Calculate the intersection point between two lines, each specified by a
     * pair of points.
     *
     * @param p1x first line first point x coordinate
     * @param p1y first line first point y coordinate
     * @param p2x first line second point x coordinate
     * @param p2y first line second point y coordinate
     * @param p3x second line first point x coordinate
     * @param p3y second line first point y coordinate
     * @param p4x second line second point x coordinate
     * @param p4y second line second point y coordinate
     * @param presult will be used to return the point of intersection
     * @return the intersection point or null if the lines are parallel or
     *         collinear
     */
    public static PrecisionPoint GetLineIntersection(double p1x, double p1y,
    		double p2x, double p2y, double p3x, double p3y, double p4x, double p4y, PrecisionPoint presult) {
    	// b1 == b2 means the direction cross product is zero: the lines are parallel or collinear,
    	// or a pair of points coincides. The test is exact, so nearly parallel lines yield a very
    	// distant point.
    	double dx1 = p2x - p1x;
    	double dy1 = p2y - p1y;
    	double dx2 = p4x - p3x;
    	double dy2 = p4y - p3y;
    	double b1 = dx1 * dy2;
    	double b2 = dx2 * dy1;
    	if (b1 == b2)
    		return null; // parallel lines
    	// A supplied presult is written in place and returned, so the caller's object changes.
    	if (presult == null)
    		presult = new PrecisionPoint();
    	// An axis-aligned line supplies its coordinate exactly. Example: (0,0)-(4,4) against
    	// (0,4)-(4,0) gives b1 = -16, b2 = 16, x = 64 / 32 = 2 and y = -64 / -32 = 2.
    	if (p1x == p2x)
    		presult.preciseX = p1x;
    	else if (p3x == p4x)
    		presult.preciseX = p3x;
    	else
    		presult.preciseX = (p1x * b2 - p3x * b1 + (p3y - p1y) * dx1 * dx2)
    		/ (b2 - b1);
    	if (p1y == p2y)
    		presult.preciseY = p1y;
    	else if (p3y == p4y)
    		presult.preciseY = p3y;
    	else
    		presult.preciseY = (p1y * b1 - p3y * b2 + (p3x - p1x) * dy1 * dy2)
    		/ (b1 - b2);
    	presult.updateInts();
    	return presult;
    }

}
