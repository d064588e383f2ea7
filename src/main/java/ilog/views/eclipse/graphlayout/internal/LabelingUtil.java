/*
 * Helpers for label layout: they count enumeration elements, check labelling inputs, create label
 * layouts by class name, and estimate overlaps. GetOverlapWithLine scores how much a segment
 * crosses a rectangle. It uses the private segment-versus-border GetIntersection, called once with
 * 0 to test all four borders, then again skipping the first border hit to find a second crossing.
 * GetIntersectionArea measures the overlap of two rotated rectangles. It turns each into a
 * four-point polygon, rejects disjoint bounding boxes, intersects the polygons with
 * java.awt.geom.Area and applies the shoelace formula to the resulting vertices. No state is
 * shared between calls.
 */
package ilog.views.eclipse.graphlayout.internal;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.osgi.util.NLS;

/**
 * This utility class provides generic functions for label layout support.
 */
public final
class LabelingUtil
{
    /**
     * Gets the number of elements in the given enumeration.
     * @param enumeration An enumeration.
     * @return The number of elements in the enumeration.
     */
    public static final int GetEnumerationCount(Enumeration enumeration)
    {
        // A null enumeration counts as empty rather than failing.
        if (enumeration == null) return 0;
        int counter = 0;
        while (enumeration.hasMoreElements())
        {
            // Counting consumes the enumeration, so it is exhausted after this call and cannot be
            // reused by the caller.
            enumeration.nextElement();
            counter++;
        }
        return counter;
    }
    
    /**
     * Gets the overlap between the given rectangle and the given line segment.
     * @param rectangle The rectangle.
     * @param originPoint The first point of the line segment.
     * @param destinationPoint The second point of the line segment.
     * @param margin The margin.
     * @return The overlap between the rectangle enlarged by the margin and the
     * line segment.
     */
    public static double GetOverlapWithLine(IlvRect rectangle,
                                            IlvPoint originPoint,
                                            IlvPoint destinationPoint,
                                            float margin)
    {
        // Margins below 1 are raised to 1, so a segment lying fully inside the rectangle always
        // scores more than zero, even when it is a single point.
        if (margin < 1) margin = 1;
        // Three cases follow: both ends inside, exactly one end inside, or both ends outside. Each
        // case derives the score from how deep the segment reaches into the rectangle.
        if (rectangle.inside(originPoint.x, originPoint.y))
        {
            if (rectangle.inside(destinationPoint.x, destinationPoint.y))
            {
                // Absolute differences give the extent of the segment's bounding box along each
                // axis.
                double deltaX = originPoint.x > destinationPoint.x ?
                (originPoint.x - destinationPoint.x) :
                (destinationPoint.x - originPoint.x);
                double deltaY = originPoint.y > destinationPoint.y ?
                (originPoint.y - destinationPoint.y) :
                (destinationPoint.y - originPoint.y);
                // Example: origin (0,0), destination (3,4), margin 1 gives (3+1)*(4+1) = 20, the
                // bounding box of the segment padded by the margin.
                return (deltaX + margin) * (deltaY + margin);
            }
            else
            {
                IlvPoint interPoint = new IlvPoint();
                // Passing 0 as the skipped border tests all four borders, so the flag tells which
                // border the segment leaves through (1 left, 2 right, 4 top, 8 bottom).
                int interFlag = GetIntersection(rectangle, originPoint,
                destinationPoint,
                interPoint, 0);
                // Flag 0 means no border crossing was found, so the result is no overlap.
                switch (interFlag)
                {
                    case 0:
                        return 0;
                    case 1: // left
                    {
                        // Uses the vertical midpoint of the inside part and its distance to the
                        // nearer horizontal edge. Example: rectangle (0,0,10,10), origin (4,5),
                        // destination (-2,5), margin 1 exits left at (0,5). That gives
                        // (5+0.5)*(4+0.5) = 24.75.
                        double deltaY = 0.5 * (interPoint.y + originPoint.y);
                        double deltaY_low = deltaY - rectangle.y;
                        double deltaY_high =
                        rectangle.y + rectangle.height - deltaY;
                        return (Math.min(deltaY_low, deltaY_high) +
                        0.5 * margin) *
                        (originPoint.x - rectangle.x + 0.5 * margin);
                    }
                    case 2: // right
                    {
                        double deltaY = 0.5 * (interPoint.y + originPoint.y);
                        double deltaY_low = deltaY - rectangle.y;
                        double deltaY_high =
                        rectangle.y + rectangle.height - deltaY;
                        return (Math.min(deltaY_low, deltaY_high) +
                        0.5 * margin) *
                        (rectangle.x + rectangle.width - originPoint.x +
                        0.5 * margin);
                    }
                    // Top and bottom mirror the left and right cases with x and y swapped. The
                    // depth is measured vertically from the inside end to the crossed edge.
                    case 4: // top
                    {
                        double deltaX = 0.5 * (interPoint.x + originPoint.x);
                        double deltaX_low = deltaX - rectangle.x;
                        double deltaX_high =
                        rectangle.x + rectangle.width - deltaX;
                        return (Math.min(deltaX_low, deltaX_high) +
                        0.5 * margin) *
                        (originPoint.y - rectangle.y + 0.5 * margin);
                    }
                    case 8: // down
                    {
                        double deltaX = 0.5 * (interPoint.x + originPoint.x);
                        double deltaX_low = deltaX - rectangle.x;
                        double deltaX_high =
                        rectangle.x + rectangle.width - deltaX;
                        return (Math.min(deltaX_low, deltaX_high) +
                        0.5 * margin) *
                        (rectangle.y + rectangle.height - originPoint.y +
                        0.5 * margin);
                    }
                }
                return 0;
            }
        }
        else if (rectangle.inside(destinationPoint.x, destinationPoint.y))
        {
            // Same scoring as above, but the destination is the inside end, so depths are measured
            // from it.
            IlvPoint interPoint = new IlvPoint();
            int interFlag = GetIntersection(rectangle, originPoint,
            destinationPoint,
            interPoint, 0);
            switch (interFlag)
            {
                case 0:
                    return 0;
                case 1: // left
                {
                    double deltaY = 0.5 * (interPoint.y + destinationPoint.y);
                    double deltaY_low = deltaY - rectangle.y;
                    double deltaY_high =
                    rectangle.y + rectangle.height - deltaY;
                    return (Math.min(deltaY_low, deltaY_high) +
                    0.5 * margin) *
                    (destinationPoint.x - rectangle.x + 0.5 * margin);
                }
                case 2: // right
                {
                    double deltaY = 0.5 * (interPoint.y + destinationPoint.y);
                    double deltaY_low = deltaY - rectangle.y;
                    double deltaY_high =
                    rectangle.y + rectangle.height - deltaY;
                    return (Math.min(deltaY_low, deltaY_high) +
                    0.5 * margin) *
                    (rectangle.x + rectangle.width - destinationPoint.x +
                    0.5 * margin);
                }
                case 4: // top
                {
                    double deltaX = 0.5 * (interPoint.x + destinationPoint.x);
                    double deltaX_low = deltaX - rectangle.x;
                    double deltaX_high =
                    rectangle.x + rectangle.width - deltaX;
                    return (Math.min(deltaX_low, deltaX_high) +
                    0.5 * margin) *
                    (destinationPoint.y - rectangle.y + 0.5 * margin);
                }
                case 8: // down
                {
                    double deltaX = 0.5 * (interPoint.x + destinationPoint.x);
                    double deltaX_low = deltaX - rectangle.x;
                    double deltaX_high =
                    rectangle.x + rectangle.width - deltaX;
                    return (Math.min(deltaX_low, deltaX_high) +
                    0.5 * margin) *
                    (rectangle.y + rectangle.height - destinationPoint.y +
                    0.5 * margin);
                }
            }
            return 0;
        }
        else
        {
            // Both ends lie outside, so the segment can only overlap by passing through the
            // rectangle and crossing two borders.
            IlvPoint interPoint1 = new IlvPoint();
            int interFlag1 = GetIntersection(rectangle, originPoint,
            destinationPoint,
            interPoint1, 0);
            // No crossing at all means the segment misses the rectangle entirely.
            if (interFlag1 == 0) return 0;
            IlvPoint interPoint2 = new IlvPoint();
            // The second search skips the border found first, so it reports a different border
            // crossing, if any.
            int interFlag2 = GetIntersection(rectangle, originPoint,
            destinationPoint,
            interPoint2, interFlag1);
            // A single crossing means the segment only grazes the rectangle; a small fixed score
            // of a quarter of the squared margin is returned.
            if ((interFlag2 == 0) && (interFlag2 == 0))
            {
                // test if the label only touches the obstacle
                return 0.25 * margin * margin;
            }
            // Opposite borders (left/right or top/bottom) give a strip across the whole rectangle.
            // Adjacent borders cut off a corner, which is scored as half the padded box between
            // the two crossing points.
            switch (interFlag1)
            {
                case 1:
                {
                    switch (interFlag2)
                    {
                        case 1:
                        {
                            double deltaY = 0.5 * (interPoint1.y +
                            interPoint2.y);
                            double deltaY_low = deltaY - rectangle.y;
                            double deltaY_high =
                            rectangle.y + rectangle.height - deltaY;
                            // the two points are on the left
                            // so the area is for sure not null if the margin
                            // is strictly positive
                            return (Math.min(deltaY_low,
                            deltaY_high) +
                            0.5 * margin) * rectangle.width;
                        }
                        case 2:
                        {
                            // the two points are on left and right ...
                            double deltaY = 0.5 * (interPoint1.y +
                            interPoint2.y);
                            double deltaY_low = deltaY - rectangle.y;
                            double deltaY_high =
                            rectangle.y + rectangle.height - deltaY;
                            return (Math.min(deltaY_low,
                            deltaY_high) +
                            0.5 * margin) * rectangle.width;
                        }
                        // Corner cut: half the product of the padded x and y spans of the two
                        // crossings. Example: crossings (0,3) and (2,0) with margin 1 give
                        // (2+0.5)*(3+0.5)/2 = 4.375.
                        case 4:
                        case 8:
                            // left and top or left and bottom ...
                            return (Math.max(interPoint1.x,
                            interPoint2.x) -
                            Math.min(interPoint1.x,
                            interPoint2.x) +
                            0.5 * margin) *
                            (Math.max(interPoint1.y,
                            interPoint2.y) -
                            Math.min(interPoint1.y,
                            interPoint2.y) +
                            0.5 * margin) / 2.0;
                    }
                }
                case 2:
                {
                    // Right paired with left or right gives a horizontal strip across the full
                    // width, scored like the left/right case above.
                    switch (interFlag2)
                    {
                        case 1:
                        case 2:
                        {
                            // the two points are on the left or on the right
                            // so the area is for sure not null if the margin
                            // is strictly positive
                            double deltaY = 0.5 * (interPoint1.y +
                            interPoint2.y);
                            double deltaY_low = deltaY - rectangle.y;
                            double deltaY_high =
                            rectangle.y + rectangle.height - deltaY;
                            return (Math.min(deltaY_low,
                            deltaY_high) +
                            0.5 * margin) * rectangle.width;
                        }
                        case 4:
                        case 8:
                            // right and top or right and bottom ...
                            return (Math.max(interPoint1.x,
                            interPoint2.x) -
                            Math.min(interPoint1.x,
                            interPoint2.x) +
                            0.5 * margin) *
                            (Math.max(interPoint1.y,
                            interPoint2.y) -
                            Math.min(interPoint1.y,
                            interPoint2.y) +
                            0.5 * margin) / 2.0;
                    }
                }
                case 4: // Up
                case 8: // Down
                {
                    // Top or bottom first: a left/right second crossing is a corner cut, while a
                    // top/bottom one is a vertical strip spanning the full height.
                    switch (interFlag2)
                    {
                        case 1:
                        case 2:
                            // top or bottom, and left or right ...
                            return (Math.max(interPoint1.x,
                            interPoint2.x) -
                            Math.min(interPoint1.x,
                            interPoint2.x) +
                            0.5 * margin) *
                            (Math.max(interPoint1.y,
                            interPoint2.y) -
                            Math.min(interPoint1.y,
                            interPoint2.y) +
                            0.5 * margin) / 2.0;
                        case 4: // top
                        case 8: // bottom
                        {
                            // the two points are on top and bottom
                            double deltaX = 0.5 * (interPoint1.x +
                            interPoint2.x);
                            double deltaX_low = deltaX - rectangle.x;
                            double deltaX_high =
                            rectangle.x + rectangle.width - deltaX;
                            return (Math.min(deltaX_low,
                            deltaX_high) +
                            0.5 * margin) * rectangle.height;
                        }
                    }
                }
            }
            // Reached only when the flag pair matches none of the cases above.
            return 0;
        }
    }
    
    
    /**
     * Intersects the segment with the rectangle borders, skipping the border
     * given by invisibleFlag. Returns 1 (left), 2 (right), 4 (top),
     * 8 (bottom) or 0 when there is no intersection.
     */
    private static int GetIntersection(IlvRect rectangle,
                                       IlvPoint originPoint,
                                       IlvPoint destinationPoint,
                                       IlvPoint interPoint, int invisibleFlag)
    {
        // Signed direction of the segment; used in the line equation to find where it meets each
        // border.
        double deltaX = destinationPoint.x - originPoint.x;
        double deltaY = destinationPoint.y - originPoint.y;
        // p1x ≤ p2x and p1y ≤ p2y describe the segment's bounding box, used for the quick
        // rejection and the range checks below.
        float p1x, p2x, p1y, p2y;
        if (originPoint.x < destinationPoint.x)
        {
            p1x = originPoint.x;
            p2x = destinationPoint.x;
        }
        else
        {
            p1x = destinationPoint.x;
            p2x = originPoint.x;
        }
        if (originPoint.y < destinationPoint.y)
        {
            p1y = originPoint.y;
            p2y = destinationPoint.y;
        }
        else
        {
            p1y = destinationPoint.y;
            p2y = originPoint.y;
        }
        // If the segment's bounding box misses the rectangle on either axis, no border can be
        // crossed.
        if ((p2x < rectangle.x) || (rectangle.x+rectangle.width < p1x))
        return 0;
        if ((p2y < rectangle.y) || (rectangle.y+rectangle.height < p1y))
        return 0;
        float x, y;
        // Borders are tested in the order left, right, top, bottom, and the first hit is returned.
        // For a segment through a corner, left or right wins over top or bottom.
        if (invisibleFlag != 1)
        {
            // if each coordinate is the same no intersection left/right !
            if ((deltaX != 0) && (p1x <= (x = rectangle.x)) &&
            (x <= p2x))
            {
                // Solves the line equation for y at the left border's x. The deltaX != 0 test
                // above prevents division by zero for vertical segments, which cannot cross a
                // vertical border at a single point.
                y = (float) ((deltaY * (x - originPoint.x))/deltaX +
                originPoint.y);
                if ((rectangle.y <= y) && (y <=
                rectangle.y + rectangle.height))
                {
                    interPoint.x = x;
                    interPoint.y = y;
                    return 1;
                }
            }
        }
        // Right border, tested unless it is the border to skip.
        if (invisibleFlag != 2)
        {
            // if each coordinate is the same no intersection left/right !
            if ((deltaX != 0.) && (p1x <= (x = rectangle.x+rectangle.width)) &&
            (x <= p2x))
            {
                y = (float) ((deltaY * (x - originPoint.x))/deltaX +
                originPoint.y);
                if ((rectangle.y <= y) &&
                (y <= rectangle.y + rectangle.height))
                {
                    interPoint.x = x;
                    interPoint.y = y;
                    return 2;
                }
            }
        }
        // Horizontal borders use the inverse form, x from y. deltaY != 0 excludes horizontal
        // segments, which would divide by zero.
        if (invisibleFlag != 4)
        {
            // if each coordinate is the same no intersection up/down !
            if ((deltaY != 0) && (p1y <= (y = rectangle.y)) &&
            (y <= p2y))
            {
                x = (float) ((deltaX * (y - originPoint.y))/deltaY +
                originPoint.x);
                if ((rectangle.x <= x) && (x <=
                rectangle.x + rectangle.width))
                {
                    interPoint.x = x;
                    interPoint.y = y;
                    return 4;
                }
            }
        }
        // Bottom border, tested last.
        if (invisibleFlag != 8)
        {
            // if each coordinate is the same no intersection up/down !
            if ((deltaY != 0) && (p1y <= (y = rectangle.y+rectangle.height)) &&
            (y <= p2y))
            {
                x = (float) ((deltaX * (y - originPoint.y))/deltaY +
                originPoint.x);
                if ((rectangle.x <= x) && (x <=
                rectangle.x + rectangle.width))
                {
                    interPoint.x = x;
                    interPoint.y = y;
                    return 8;
                }
            }
        }
        // interPoint is written only when a border flag is returned; on 0 it keeps its previous
        // value.
        return 0;
    }


    /**
     * Checks whether an object can be an input label.
     * @param labelLayout A label layout.
     * @param inputLabel The input label to be checked.
     * @param inputLabelName A text identifier for the input label.
     */
    public static void CheckInputLabel(IlvLabelLayout labelLayout,
                                       Object inputLabel,
                                       String inputLabelName)
    {
      // Only label status is accepted here; obstacle status is not enough.
      CheckInputLabelOrObstacle(labelLayout, inputLabel, inputLabelName,
                                "The input label", "a label", true, false);
    }
    
    /**
     * Shared check for labels and obstacles. The flags choose which model test (isLabel,
     * isObstacle) accepts the object. defaultName and errorNoun fill the error message.
     */
    private static void CheckInputLabelOrObstacle(IlvLabelLayout labelLayout,
                                                  Object inputLabel,
                                                  String inputLabelName,
                                                  String defaultName,
                                                  String errorNoun,
                                                  boolean isLabel,
                                                  boolean isObstacle)
    {
        // A missing labelling model is reported before anything else, even a null input.
        IlvLabelingModel labelingModel = labelLayout.getLabelingModel();
        if (labelingModel == null)
        {
            String message =
                GraphLayoutMessages.LabelingUtil_NoAttachedLabelingModel;
            throw new RuntimeException(message);
        }
        // A null input is rejected even when input checking is turned off.
        if (inputLabel == null)
        {
            if (inputLabelName == null) inputLabelName = defaultName;
            String message =
              NLS.bind(GraphLayoutMessages.LabelingUtil_CannotBeNull,
            		   inputLabelName);
            throw new IllegalArgumentException(message);
        }
        // The membership test below runs only when input checking is enabled on the layout.
        if (!labelLayout.isInputCheckEnabled()) return;
        // The object passes if it satisfies any enabled kind: label when isLabel, obstacle when
        // isObstacle.
        if ((isLabel && labelingModel.isLabel(inputLabel)) ||
             (isObstacle && labelingModel.isObstacle(inputLabel)))
          return;
        // The message joins the name and the object's string form, then names the expected kind
        // and the model.
        if (inputLabelName == null) inputLabelName = defaultName;
        String message =
          NLS.bind(GraphLayoutMessages.LabelingUtil_MustBeAttached,
          new Object[]{inputLabelName + inputLabel, errorNoun, labelingModel});
        throw new IllegalArgumentException(message);
    }
    
    
    /**
     * Allocates a label layout corresponding to the given class name.
     * @param className The name of the class to instantiate or null.
     * @return A label layout instance or null.
     */
    public static final IlvLabelLayout AllocateLayoutClass(String className)
    {
        // Only the two short names below get a package prefix. Any other name is loaded exactly as
        // given, so it must be fully qualified.
        if (className == null) return null;
        String packageName = "";
        if (className.equals("IlvRandomLabelLayout"))
            packageName = "ilog.views.eclipse.graphlayout.runtime.labellayout.random.";
        else if (className.equals("IlvAnnealingLabelLayout"))
            packageName = "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.";
        Class aClass = null;
        IlvLabelLayout labelLayout = null;
        try {
            // Loading failures are rethrown as a RuntimeException whose message carries the cause
            // text, the full class name and the exception.
            aClass = Class.forName(packageName + className);
        } catch (Exception e) {
            String message =
                NLS.bind(GraphLayoutMessages.LabelingUtil_CouldntLoadClass,
            		     new Object[] {
            	             e.getMessage(), 
            		         packageName + className, 
            		         e});
            throw new RuntimeException(message);
        }
        // The loaded class must be an IlvLabelLayout or a subclass, otherwise the cast below would
        // fail.
        if (!IlvLabelLayout.class.isAssignableFrom(aClass)) {
            String message =
                NLS.bind(GraphLayoutMessages.LabelingUtil_WrongClass,
                         new Object[] {packageName + className, 
                                       IlvLabelLayout.class});
            throw new ClassCastException(message);
        }
        try {
            // newInstance needs an accessible no-argument constructor. Any failure, including one
            // thrown by the constructor, becomes a RuntimeException.
            labelLayout = (IlvLabelLayout) aClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(
                    NLS.bind(
                            GraphLayoutMessages.LabelingUtil_CouldntInstanciate,
                            new Object[] { e.getMessage(),
                                    packageName + className, e }));
        }
        return labelLayout;
    }
    
    /**
     * Computes the intersection area between two rectangles.
     * @param firstLabel The first rectangle.
     * @param firstLabelAngle The rotation of the first rectangle in degrees in
     * the trigonometric (counterclockwise) direction around the center of the
     * rectangle.
     * @param secondLabel The second rectangle.
     * @param secondLabelAngle The rotation of the second rectangle in degrees
     * in the trigonometric (counterclockwise) direction around the center of the
     * rectangle.
     * @return The intersection area between the two rectangles.
     */
    public static double GetIntersectionArea(IlvRect firstLabel,
                                             double      firstLabelAngle,
                                             IlvRect     secondLabel,
                                             double      secondLabelAngle)
    {
        // Each rectangle becomes four corner points rotated about its own centre.
        IlvPoint[] poly1 = GetRotatedRectanglePolygon(firstLabel,
        firstLabelAngle);
        IlvPoint[] poly2 = GetRotatedRectanglePolygon(secondLabel,
        secondLabelAngle);
        // A cheap bounding-box test avoids the Area computation for clearly separate labels.
        if (boundsDontOverlap(poly1, poly2))
            return 0;
        IlvPoint[] points = GetIntersection(poly1, poly2);
        if (points == null)
            return 0;
        // Fewer than three vertices enclose no area.
        if (points.length <= 2)
            return 0;
        // computes the area:
        double result = 0;
        int length = points.length;
        // Shoelace formula: each vertex is paired with the previous one, wrapping index 0 to the
        // last. Example: the overlap of (0,0,2,2) and (1,1,2,2) at angle 0 is the unit square
        // (1,1)-(2,2), giving 1.
        for (int i = 0; i < length; i++) {
            int j = i > 0 ? i - 1 : length - 1;
            result += points[i].y*points[j].x-points[i].x*points[j].y;
        }
        // Vertex order may be clockwise or counterclockwise, so the sign is dropped before
        // halving.
        if (result < 0)
            result = -result;
        return 0.5 * result;
    }
    /**
     * Corners are listed in order around the rectangle, so they form a simple closed polygon.
     */
    private static IlvPoint[] GetRotatedRectanglePolygon(IlvRect rectangle,
                                                          double angle)
    {
        IlvPoint[] result = new IlvPoint[4];
        result[0] = new IlvPoint(rectangle.x, rectangle.y);
        result[1] = new IlvPoint(rectangle.x + rectangle.width, rectangle.y);
        result[2] = new IlvPoint(rectangle.x + rectangle.width,
        rectangle.y + rectangle.height);
        result[3] = new IlvPoint(rectangle.x, rectangle.y + rectangle.height);
        // An angle of 0 gives cos 1 and sin 0, which is the identity transform.
        double radianAngle = IlvUtil.degreesToRadians(angle);
        double     cosa = Math.cos(radianAngle);
        double     sina = Math.sin(radianAngle);
        double cx = rectangle.x + 0.5 * rectangle.width;
        double cy = rectangle.y + 0.5 * rectangle.height;
        // The translation terms map the centre (cx, cy) onto itself, so the rotation turns the
        // rectangle about its centre rather than about the origin.
        IlvTransformer rotation = new IlvTransformer(
                                    cosa, -sina, sina, cosa,
                                    cx*(1-cosa) + sina*cy,
                                    -cx*sina + cy*(1-cosa));
        // Each corner point is changed in place by the transformer.
        for (int i = 0; i < 4; i++)
            rotation.apply(result[i]);
        return result;
    }

    /**
     * Compares axis-aligned bounding boxes of two four-point polygons. Comparisons are strict, so
     * boxes that only touch count as overlapping and go on to the exact test.
     */
    private static boolean boundsDontOverlap(IlvPoint[] poly1,
                                              IlvPoint[] poly2)
    {
        // the polygons all have the same length, ie 4 points:
        float minX1 = poly1[0].x;
        float maxX1 = minX1;
        float minY1 = poly1[0].y;
        float maxY1 = minY1;
        float minX2 = poly2[0].x;
        float maxX2 = minX2;
        float minY2 = poly2[0].y;
        float maxY2 = minY2;
        for (int i=1; i<4; i++)
        {
            minX1 = Math.min(minX1, poly1[i].x);
            maxX1 = Math.max(maxX1, poly1[i].x);
            minY1 = Math.min(minY1, poly1[i].y);
            maxY1 = Math.max(maxY1, poly1[i].y);
            minX2 = Math.min(minX2, poly2[i].x);
            maxX2 = Math.max(maxX2, poly2[i].x);
            minY2 = Math.min(minY2, poly2[i].y);
            maxY2 = Math.max(maxY2, poly2[i].y);
        }
        // Any one separating axis is enough to prove the boxes are disjoint.
        if (maxX1 < minX2) return true; // poly2 is right of poly1
        if (maxX2 < minX1) return true; // poly1 is right of poly2
        if (maxY1 < minY2) return true; // poly2 is above poly1
        if (maxY2 < minY1) return true; // poly1 is above poly2
        return false; // bounds overlap
    }
    /**
     * Returns the vertices of the overlap of two four-point polygons, or null when the overlap is
     * empty or yields no vertices.
     */
    private static IlvPoint[] GetIntersection(IlvPoint[] poly1,
                                               IlvPoint[] poly2)
    {
        GeneralPath path1 = new GeneralPath();
        GeneralPath path2 = new GeneralPath();
        path1.moveTo(poly1[0].x, poly1[0].y);
        path1.lineTo(poly1[1].x, poly1[1].y);
        path1.lineTo(poly1[2].x, poly1[2].y);
        path1.lineTo(poly1[3].x, poly1[3].y);
        path1.closePath();
        path2.moveTo(poly2[0].x, poly2[0].y);
        path2.lineTo(poly2[1].x, poly2[1].y);
        path2.lineTo(poly2[2].x, poly2[2].y);
        path2.lineTo(poly2[3].x, poly2[3].y);
        path2.closePath();
        Area area1 = new Area(path1);
        Area area2 = new Area(path2);
        // area2 is changed in place to hold the intersection; area1 is only read.
        area2.intersect(area1);
        // Polygons that only touch along an edge or at a point give an empty Area, and so report
        // no overlap.
        if (area2.isEmpty()) return null;
        Vector vector = new Vector();
        float[] coords = new float[6];
        // A null transform iterates the intersection in its own coordinates.
        PathIterator iterator = area2.getPathIterator(null);
        while (!iterator.isDone())
        {
            // Only the end point of move and line segments is kept. Curve and close segments add
            // no vertex, so the list holds the polygon corners in drawing order.
            switch (iterator.currentSegment(coords))
            {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    vector.add(new IlvPoint(coords[0], coords[1]));
                    break;
                    case PathIterator.SEG_QUADTO:
                    case PathIterator.SEG_CUBICTO:
                    case PathIterator.SEG_CLOSE:
                        // The polygon is dubious
            }
            iterator.next();
        }
        // Returns null rather than an empty array, matching the empty-area case above.
        if (vector.size() == 0) return null;
        IlvPoint[] result = new IlvPoint[vector.size()];
        vector.copyInto(result);
        return result;
    }
}
