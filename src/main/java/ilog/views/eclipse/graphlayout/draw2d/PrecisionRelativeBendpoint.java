package ilog.views.eclipse.graphlayout.draw2d;

import ilog.views.eclipse.graphlayout.AbstractGraphModel;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;

/**
 * A <code>PrecisionRelativeBendpoint</code> maintains a position between the
 * source and target anchors of a <code>Connection</code> (this is a special
 * case of the <code>Bendpoint</code> interface). The position is expressed
 * with a {@link PrecisionPoint}, relative to the reference points of the
 * connection source and target anchors. If X1,Y1 is the reference point of
 * the source anchor, X2,Y2 is the reference point of the target anchor, and
 * W1,H1 and W2,H2 are the relative dimensions to the source and target
 * anchors, the position of the bendpoint is:<br>
 * 
 * <TABLE>
 * <TR>
 * <TD>X</TD>
 * <TD>=</TD>
 * <TD>(1-weight)*(X1+W1)+(weight)*(X2+W2)</TD>
 * </TR>
 * <TR>
 * <TD>Y</TD>
 * <TD>=</TD>
 * <TD>(1-weight)*(Y1+H1)+(weight)*(Y2+H2)</TD>
 * </TR>
 * </TABLE>
 * 
 * 
 */

public class PrecisionRelativeBendpoint implements Bendpoint {

    /**
     * the connection the bendpoint belongs to
     */
    private Connection connection;

    /**
     * weight between the source and target anchors
     */
    private float weight = 0.5f;
    /**
     * Offsets added to the source and target reference points, in the common ancestor's own
     * coordinates; getLocation translates them to absolute each call.
     */
    private double d1_width;
    private double d1_height;
    private double d2_width;
    private double d2_height;

    /**
     * Scratch objects shared by every instance, so getLocation must not run on two instances at
     * once.
     */
    private static PrecisionDimension A_DIMENSION1 = new PrecisionDimension();
    private static PrecisionDimension A_DIMENSION2 = new PrecisionDimension();
    private static PrecisionPoint A_POINT1 = new PrecisionPoint();
    private static PrecisionPoint A_POINT2 = new PrecisionPoint();
    private EditPartViewer viewer;

    /**
     * Constructor
     * 
     * @param viewer
     *            an instance of <code>EditPartViewer</code>
     */
    public PrecisionRelativeBendpoint(EditPartViewer viewer) {
        super();
        // This constructor leaves the connection null; setConnection must be called before
        // getLocation.
        this.viewer = viewer;
    }

    /**
     * Constructor
     * 
     * @param viewer
     *            an instance of <code>EditPartViewer</code>
     * @param connection
     *            a <code>Connection</code>
     */
    public PrecisionRelativeBendpoint(EditPartViewer viewer, Connection connection) {
        super();
        setConnection(connection);
        this.viewer = viewer;
    }

    /**
     * The connection that the bendpoint belongs to.
     * 
     * @return a connection
     */
    protected Connection getConnection() {
        return connection;
    }

    /**
     * {@inheritDoc}
     */
    public Point getLocation() {
        // The original X1,Y1 and X2,Y2 are absolute base positions
        // (center of old source and target anchors)
        // The idea of this code is to express these base positions in the
        // coordinate system of the bendpoint parent
        // for future updates. The intersection points could be recomputed
        // in absolute coordinate and then translated in the relative
        // coordinate
        // system of the bendpoint.
        // Thus a different X1,Y1 and a X2,Y2 are obtained and translated again
        // in the absolute
        // source and target anchors center identified by A_POINT1 and A_POINT2.
        // Note also that the translation to absolute of the source and target
        // anchor distance values ( A_DIMENSION1 and A_DIMENSION2 )
        // is essential when a transformation is applied to the bendpoint parent and its children
        // (i.e. a scaling). This is realized with an intermediate transformation
        // of the points X1,Y1 and X2,Y2 and then applying the old distances in
        // absolute coordinates.
        A_POINT1.setLocation(getConnection().getSourceAnchor()
                .getReferencePoint());
        // Needs a connection; with none, getConnection() is null and getLocation throws
        // NullPointerException.
        A_POINT2.setLocation(getConnection().getTargetAnchor()
                .getReferencePoint());
        // A new point each call, unlike the shared scratch objects, so callers may keep it.
        PrecisionPoint result = new PrecisionPoint();
        // Reloaded from the stored fields every call because the translations below change the
        // scratch dimensions in place; reusing them would repeat the scaling.
        A_DIMENSION1.preciseWidth = d1_width;
        A_DIMENSION1.preciseHeight = d1_height;
        A_DIMENSION2.preciseWidth = d2_width;
        A_DIMENSION2.preciseHeight = d2_height;
        IFigure commonAncestor = ((GraphicalEditPart) AbstractGraphModel
                .getLowestCommonAncestor(
                        (EditPart) viewer.getVisualPartMap().get(
                                getConnection().getSourceAnchor().getOwner()),
                                (EditPart) viewer.getVisualPartMap().get(
                                        getConnection().getTargetAnchor().getOwner())))
                .getFigure();
        // translate to absolute
        commonAncestor.translateToParent(A_DIMENSION1);
        // Order matters: translateToParent applies the ancestor's own transformation first, then
        // translateToAbsolute adds those of its ancestors.
        commonAncestor.translateToAbsolute(A_DIMENSION1);
        commonAncestor.translateToParent(A_DIMENSION2);
        commonAncestor.translateToAbsolute(A_DIMENSION2);
        // Example with no scaling: weight 0.5, source x 100, width offset 10, target x 300, width
        // offset -20 gives 110*0.5 + 280*0.5 = 195. Weight 0 lands on the source side, 1 on the
        // target side.
        result.preciseX = (A_POINT1.preciseX + A_DIMENSION1.preciseWidth)
                * (1d - weight) + (A_POINT2.preciseX + A_DIMENSION2.preciseWidth)
                * (weight);
        result.preciseY = (A_POINT1.preciseY + A_DIMENSION1.preciseHeight)
                * (1d - weight) + (A_POINT2.preciseY + A_DIMENSION2.preciseHeight)
                * (weight);
        // Brings the integer x and y in line with the precise values before the point is
        // translated and returned.
        result.updateInts();
        // translate to ancestor relative coordinates
        commonAncestor.translateToRelative(result);
        // Reverse of the step to absolute: translateToRelative first, then translateFromParent
        // into the ancestor's client coordinates.
        commonAncestor.translateFromParent(result);
        return result;
    }

    /**
     * Sets the connection. A bendpoint can have only one connection.
     * 
     * @param connection
     *            the connection
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Set old width and height between the centers of the two anchors.
     * 
     * @param dim1
     *            width and height between centers
     * @param dim2
     *            width and height between centers
     */
    public void setRelativeDimensions(PrecisionDimension dim1,
            PrecisionDimension dim2) {
        // Values are copied, so later changes to dim1 or dim2 do not move the bendpoint.
        d1_width = dim1.preciseWidth;
        d1_height = dim1.preciseHeight;
        d2_width = dim2.preciseWidth;
        d2_height = dim2.preciseHeight;
    }

    /**
     * Set the weight value.
     * 
     * @param weight
     *            the weight between the source and target anchors
     */
    public void setWeight(float weight) {
        // Not clamped; a weight outside 0..1 places the bendpoint beyond either anchor.
        this.weight = weight;
    }
}
