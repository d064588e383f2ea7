package ilog.views.eclipse.graphlayout;

import static org.junit.Assert.*;
import ilog.views.eclipse.graphlayout.commands.PerformLayoutCommand;
import ilog.views.eclipse.graphlayout.draw2d.PrecisionAbsoluteBendpoint;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.example.Model;
import ilog.views.eclipse.graphlayout.example.Parts;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.eclipse.graphlayout.source.LayoutSource;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.junit.After;
import org.junit.Test;

/**
 * The routers and anchors the example's parts use: links routed through their bendpoints (also
 * in a subgraph, and zoomed), orthogonal routes, free, bus and clipping anchor ends, and
 * bendpoints relative to the link's ends. Points are compared in absolute coordinates.
 */
public class RoutingAndAnchorsTest {

    /** The client area of a subgraph starts inside its border and margin. */
    private static final int INSETS = 10;

    private GraphicalViewer viewer;

    @After
    public void close() {
        if (viewer != null) {
            viewer.getControl().getShell().dispose();
        }
    }

    private void open(String router, String anchors, Model.Graph diagram) throws Exception {
        Host.start();
        Parts parts = new Parts();
        parts.router = router;
        parts.anchors = anchors;
        viewer = Host.openViewer(parts, diagram, null);
    }

    /**
     * Runs a graph layout on the diagram (and on each subgraph, when recursive) through
     * PerformLayoutCommand, as an editor would.
     */
    private void layout(boolean recursive, Supplier<IlvGraphLayout> layout) {
        List<LayoutSource> sources = ((Parts.DiagramPart) viewer.getContents()).createLayoutSources(recursive);
        for (LayoutSource source : sources) {
            source.setGraphLayout(layout.get());
        }
        sources.get(0).initialize();
        viewer.getEditDomain().getCommandStack().execute(new PerformLayoutCommand(sources.get(0), -1));
        Host.flush();
    }

    private GraphicalEditPart part(Object model) {
        return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
    }

    private void refresh(Object model) {
        ((EditPart) part(model)).refresh();
        Host.flush();
    }

    private Connection connection(Model.Link link) {
        Connection c = (Connection) part(link).getFigure();
        c.getUpdateManager().performValidation();
        return c;
    }

    /** The points of a link, absolute. */
    private PointList points(Model.Link link) {
        Connection c = connection(link);
        PointList p = c.getPoints().getCopy();
        c.translateToAbsolute(p);
        return p;
    }

    /** The bounds of a node's figure, absolute. */
    private Rectangle bounds(Object node) {
        IFigure f = part(node).getFigure();
        Rectangle r = f.getBounds().getCopy();
        f.translateToAbsolute(r);
        return r;
    }

    /** Where the child coordinates of a graph start, absolute (zoom 1). */
    private Point origin(Model.Graph graph) {
        if (part(graph) != viewer.getContents()) {
            return bounds(graph).getTopLeft().translate(INSETS, INSETS);
        }
        Point o = new Point(0, 0);
        part(graph).getFigure().translateToAbsolute(o);
        return o;
    }

    private static void assertNear(double x, double y, Point p, double tolerance) {
        assertEquals("x of " + p, x, p.x, tolerance);
        assertEquals("y of " + p, y, p.y, tolerance);
    }

    /** The point is on the border of the box (at most a pixel off, as a chopbox end is). */
    private static void assertOnBorder(Rectangle r, Point p) {
        boolean within = p.x >= r.x - 1 && p.x <= r.right() && p.y >= r.y - 1 && p.y <= r.bottom();
        boolean edge = Math.abs(p.x - r.x) <= 1 || Math.abs(p.x - r.right()) <= 1
                || Math.abs(p.y - r.y) <= 1 || Math.abs(p.y - r.bottom()) <= 1;
        assertTrue(p + " on " + r, within && edge);
    }

    @Test
    public void routerRoutesLinksThroughTheirBendpointsInTheGraphHoldingBothEnds() throws Exception {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Graph g = d.subgraph("G", 40, 30, 260, 200);
        Model.Node a = g.node("A", 60, 10, 50, 25);
        Model.Link ab = g.link(a, g.node("B", 10, 120, 50, 25));
        Model.Link ac = g.link(a, g.node("C", 160, 120, 50, 25));
        Model.Node e = d.node("E", 400, 300, 50, 25);
        Model.Link ae = d.link(a, e);
        open("bendpoint", "chopbox", d);
        layout(false, () -> {
            IlvTreeLayout tree = new IlvTreeLayout();
            tree.setRecursiveLeafLayoutMode(true);
            return tree;
        });
        ae.points.add(new PrecisionAbsoluteBendpoint(360.5, 80.25));
        refresh(ae);

        assertFalse("the tree layout bends the links in the subgraph", ab.points.isEmpty());
        for (Model.Link link : new Model.Link[] { ab, ac, ae }) {
            PointList p = points(link);
            Point o = origin(link == ae ? d : g);
            assertEquals(link.points.size() + 2, p.size());
            for (int i = 0; i < link.points.size(); i++) {
                PrecisionAbsoluteBendpoint b = link.points.get(i);
                assertNear(o.x + b.preciseX, o.y + b.preciseY, p.getPoint(i + 1), 1);
            }
            assertOnBorder(bounds(link.source), p.getFirstPoint());
            assertOnBorder(bounds(link.target), p.getLastPoint());
        }
        // the layout reads the ends of the link between graphs where they are drawn
        GraphModel model = new GraphModel((IGrapherEditPart) viewer.getContents());
        ilog.views.IlvPoint[] read = model.getLinkPoints(part(ae));
        model.dispose();
        Point o = origin(d);
        assertNear(read[0].x + o.x, read[0].y + o.y, points(ae).getFirstPoint(), 1);
        assertNear(read[2].x + o.x, read[2].y + o.y, points(ae).getLastPoint(), 1);
    }

    @Test
    public void routerRules() throws Exception {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Graph g = d.subgraph("G", 240, 230, 260, 200);
        Model.Link ab = g.link(g.node("A", 60, 10, 50, 25), g.node("B", 10, 120, 50, 25));
        ab.points.add(new PrecisionAbsoluteBendpoint(150.5, 60.25));
        open("bendpoint", "chopbox", d);
        ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart) viewer.getRootEditPart();
        root.getZoomManager().setZoom(2);
        Host.flush();

        // zoomed (and scrolled): the route's point goes back to the bendpoint
        Connection c = connection(ab);
        PrecisionPoint back = new PrecisionPoint(points(ab).getPoint(1));
        BendpointConnectionRouter.translateFromAbsolute(viewer, c, back);
        assertNear(150.5, 60.25, back, 1);
        assertEquals("zoomed as its ends are", 2 * (150.5 - 60), points(ab).getPoint(1).x - bounds(ab.source).x, 1);

        // no routing constraint: a straight line between the anchors
        ((BendpointConnectionRouter) c.getConnectionRouter()).setConstraint(c, null);
        c.revalidate();
        assertEquals(2, points(ab).size());
    }

    @Test
    public void orthogonalRouterLeavesOnlyHorizontalAndVerticalSegments() throws Exception {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Node a = d.node("A", 20, 20, 60, 30);
        Model.Node b = d.node("B", 300, 200, 30, 100);
        Model.Node c = d.node("C", 60, 300, 60, 30);
        // ends on a bottom and a left side; on two horizontal sides; with a bendpoint; with a
        // relative bendpoint
        Model.Link ab = d.link(a, b);
        Model.Link ad = d.link(a, d.node("D", 200, 120, 60, 30));
        Model.Link ac = d.link(a, c);
        ac.points.add(new PrecisionAbsoluteBendpoint(200, 120));
        Model.Link bc = d.link(b, c);
        bc.relative.add(new double[] { 0.5, 0, 40, 0, 40 });
        open("orthogonal", "free", d);

        for (Model.Link link : new Model.Link[] { ab, ad, ac, bc }) {
            PointList p = points(link);
            for (int i = 1; i < p.size(); i++) {
                Point from = p.getPoint(i - 1), to = p.getPoint(i);
                assertTrue(link + ": " + from + " " + to, from.x == to.x || from.y == to.y);
            }
            assertOnBorder(bounds(link.source), p.getFirstPoint());
            assertOnBorder(bounds(link.target), p.getLastPoint());
        }
    }

    @Test
    public void freeAnchorEndsLieOnTheBorderUnpinnedAndStayWherePinned() throws Exception {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Node a = d.node("A", 40, 40, 60, 30);
        Model.Node b = d.node("B", 240, 140, 60, 30);
        Model.Link ab = d.link(a, b);
        open("bendpoint", "free", d);

        // unpinned: on the border, toward the other end
        Rectangle ra = bounds(a), rb = bounds(b);
        assertOnBorder(ra, points(ab).getFirstPoint());
        assertInLine(ra.getCenter(), rb.getCenter(), points(ab).getFirstPoint());

        // pinned at a relative location (the model keeps the terminal string); the other end
        // aims at it
        ab.sourceTerminal = "(1.0,0.25)";
        refresh(ab);
        Point pin = new Point(ra.right(), ra.y + 7);
        assertNear(pin.x, pin.y + 0.5, points(ab).getFirstPoint(), 1);
        assertOnBorder(rb, points(ab).getLastPoint());
        assertInLine(pin, rb.getCenter(), points(ab).getLastPoint());

        // pinned at an absolute location, kept as the anchor's terminal string
        FreeAnchor target = (FreeAnchor) connection(ab).getTargetAnchor();
        target.setAbsoluteLocation(new PrecisionPoint(rb.x + 45, rb.y + 6));
        ab.targetTerminal = target.getTerminal();
        refresh(ab);
        assertNotSame(target, connection(ab).getTargetAnchor());
        assertNear(rb.x + 45, rb.y + 6, points(ab).getLastPoint(), 1);

        // the pinned ends move with their nodes
        layout(false, IlvGridLayout::new);
        assertNotEquals(ra, bounds(a));
        ra = bounds(a);
        rb = bounds(b);
        assertNear(ra.right(), ra.y + 7.5, points(ab).getFirstPoint(), 1);
        assertNear(rb.x + 45, rb.y + 6, points(ab).getLastPoint(), 1);
    }

    /** The point is on the line through the two others. */
    private static void assertInLine(Point a, Point b, Point p) {
        double cross = (p.x - a.x) * (double) (b.y - a.y) - (p.y - a.y) * (double) (b.x - a.x);
        assertEquals(p + " on the line " + a + " " + b, 0, cross / a.getDistance(b), 1.5);
    }

    @Test
    public void freeAnchorRules() throws Exception {
        assertNull(FreeAnchor.parseTerminalString("(0.5;0.5)"));
        assertNull(FreeAnchor.parseTerminalString("(x,0.5)"));
        assertNull(FreeAnchor.parseTerminalString(null));
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Node a = d.node("A", 40, 40, 60, 30);
        Model.Link ab = d.link(a, d.node("B", 240, 140, 60, 30));
        ab.sourceTerminal = "(0.5;0.5)";
        open("bendpoint", "free", d);
        ((ScalableFreeformRootEditPart) viewer.getRootEditPart()).getZoomManager().setZoom(2);
        Host.flush();

        // an unreadable terminal leaves the end unpinned, written back as ""
        FreeAnchor source = (FreeAnchor) connection(ab).getSourceAnchor();
        assertEquals("", source.getTerminal());
        assertOnBorder(bounds(a), points(ab).getFirstPoint());
        // no reference: the center
        Rectangle r = bounds(a);
        assertNear(r.x + 60, r.y + 30, source.getLocation(null), 0.5);
        // zoomed, a pin at an absolute location stays there
        source.setAbsoluteLocation(new PrecisionPoint(r.x + 30, r.y + 15));
        assertEquals(new PrecisionPoint(0.25, 0.25), FreeAnchor.parseTerminalString(source.getTerminal()));
        assertNear(r.x + 30, r.y + 15, source.getLocation(null), 0.5);
        source.setAbsoluteLocation(null);
        assertEquals("", source.getTerminal());
    }

    @Test
    public void busAnchorEndsSitOnTheBusAtTheReferenceXWithinTheMargin() throws Exception {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Node bus = d.node("BUS", 100, 300, 200, 8);
        bus.shape = "bus";
        Model.Link above = d.link(d.node("C", 150, 100, 40, 20), bus);
        Model.Link left = d.link(bus, d.node("L", 0, 450, 40, 20));
        Model.Link right = d.link(d.node("R", 380, 100, 40, 20), bus);
        Model.Link bent = d.link(d.node("T", 100, 40, 60, 30), bus);
        bent.points.add(new PrecisionAbsoluteBendpoint(130, 120));
        bent.points.add(new PrecisionAbsoluteBendpoint(250, 200));
        open("bendpoint", "chopbox", d);

        int y = bounds(bus).y + 4;
        assertNear(170, y, points(above).getLastPoint(), 0);
        assertNear(100 + 10, y, points(left).getFirstPoint(), 0);
        assertNear(300 - 10, y, points(right).getLastPoint(), 0);
        // the other end aims at the end on the bus: the link drops straight onto it
        assertNear(170, 120, points(above).getFirstPoint(), 1);
        // with bendpoints, each end aims at its neighbouring bendpoint
        assertNear(130, 70, points(bent).getFirstPoint(), 1);
        assertNear(250, y, points(bent).getLastPoint(), 0);
    }

    @Test
    public void busAnchorRules() throws Exception {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Node bus = d.node("BUS", 100, 300, 200, 8);
        Model.Node narrow = d.node("NARROW", 400, 100, 16, 8);
        bus.shape = "bus";
        narrow.shape = "bus";
        Model.Link left = d.link(d.node("L", 0, 450, 40, 20), bus);
        Model.Link short_ = d.link(d.node("S", 500, 200, 40, 20), narrow);
        open("bendpoint", "chopbox", d);

        // a bus too short for two margins takes its ends at its middle
        Rectangle n = bounds(narrow);
        assertNear(n.x + 8, n.y + 4, points(short_).getLastPoint(), 0);
        assertNear(n.getCenter().x, n.getCenter().y, connection(short_).getTargetAnchor().getLocation(null), 1);
        // zoomed, the margin is zoomed with the bus
        ((ScalableFreeformRootEditPart) viewer.getRootEditPart()).getZoomManager().setZoom(2);
        Host.flush();
        Rectangle b = bounds(bus);
        assertNear(b.x + 20, b.y + 8, points(left).getLastPoint(), 1);
    }

    @Test
    public void clippingAnchorEndsLieOnTheEllipseAndThePolygon() throws Exception {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Node e = d.node("E", 40, 40, 80, 40);
        Model.Node p = d.node("P", 240, 160, 60, 40);
        e.shape = "ellipse";
        p.shape = "diamond";
        Model.Link ep = d.link(e, p);
        open("bendpoint", "clipping", d);
        assertClipped(e, p, ep);
    }

    /** The ends of the link lie on the ellipse and on the diamond, on the sides facing each other. */
    private void assertClipped(Model.Node e, Model.Node p, Model.Link ep) {
        Rectangle re = bounds(e), rp = bounds(p);
        Point first = points(ep).getFirstPoint(), last = points(ep).getLastPoint();
        double x = (first.x - re.x - re.width / 2.0) / (re.width / 2.0), y = (first.y - re.y - re.height / 2.0) / (re.height / 2.0);
        assertEquals(first + " on the ellipse in " + re, 1, x * x + y * y, 0.12);
        assertTrue(first.x > re.getCenter().x && first.y > re.getCenter().y);
        x = (last.x - rp.x - rp.width / 2.0) / (rp.width / 2.0);
        y = (last.y - rp.y - rp.height / 2.0) / (rp.height / 2.0);
        assertEquals(last + " on the diamond in " + rp, 1, Math.abs(x) + Math.abs(y), 0.08);
        assertTrue(last.x < rp.getCenter().x && last.y < rp.getCenter().y);
    }

    @Test
    public void clippingAnchorRules() throws Exception {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Node e = d.node("E", 40, 40, 80, 40);
        Model.Node p = d.node("P", 240, 160, 60, 40);
        e.shape = "ellipse";
        p.shape = "diamond";
        Model.Link ep = d.link(e, p);
        // pinned at their centers, inside the shapes: clipped where the ray toward the other
        // end leaves the shape
        ep.sourceTerminal = "(0.5,0.5)";
        ep.targetTerminal = "(0.5,0.5)";
        open("bendpoint", "clipping", d);
        // zoomed and scrolled: the shapes are clipped in absolute coordinates
        ((ScalableFreeformRootEditPart) viewer.getRootEditPart()).getZoomManager().setZoom(2);
        Host.flush();
        assertClipped(e, p, ep);
        // no reference, no clipping
        assertEquals(bounds(e).getCenter(), connection(ep).getSourceAnchor().getLocation(null));
    }

    @Test
    public void relativeBendpointFollowsItsEnds() throws Exception {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Graph g = d.subgraph("G", 40, 30, 300, 250);
        Model.Node a = g.node("A", 20, 20, 60, 30);
        Model.Node b = g.node("B", 200, 180, 60, 30);
        Model.Link ab = g.link(a, b);
        ab.relative.add(new double[] { 0.25, 10, -20, -30, 40 });
        open("bendpoint", "chopbox", d);

        assertBetween(a, b, ab, 1);
        Rectangle before = bounds(b);
        layout(true, IlvGridLayout::new);
        assertNotEquals(before, bounds(b));
        assertBetween(a, b, ab, 1);
        // zoomed, the offsets are zoomed too
        ((ScalableFreeformRootEditPart) viewer.getRootEditPart()).getZoomManager().setZoom(2);
        Host.flush();
        assertBetween(a, b, ab, 2);
    }

    /** A quarter of the way from one end's center to the other's, each shifted by its offset. */
    private void assertBetween(Model.Node source, Model.Node target, Model.Link link, int zoom) {
        Point a = bounds(source).getCenter(), b = bounds(target).getCenter();
        assertNear(0.75 * (a.x + 10 * zoom) + 0.25 * (b.x - 30 * zoom), 0.75 * (a.y - 20 * zoom) + 0.25 * (b.y + 40 * zoom),
                points(link).getPoint(1), 1);
    }
}
