/*
 * Drives label layout end to end on a small example diagram. Each test opens a fresh viewer with
 * open(), configures the single LayoutSource taken from the diagram part, runs a
 * PerformLayoutCommand through the viewer's command stack, and compares the bounds snapshots that
 * bounds() takes before and after the run, and again after undo and redo. The distance helpers
 * measure how far a label rectangle sits from its owning node box or from sampled points along its
 * link. One test listens to the labeling model's events, and another checks how child labeling
 * models relate to the root one. The shell is disposed after each test, so every test must call
 * open() first.
 */
package ilog.views.eclipse.graphlayout.labellayout;

import static org.junit.Assert.*;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.commands.PerformLayoutCommand;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.example.Model;
import ilog.views.eclipse.graphlayout.example.Parts;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.eclipse.graphlayout.source.LayoutSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Label layout (type 2, and -1 after the graph layout) through LayoutSource, LabelingModel and
 * PerformLayoutCommand on the example's diagram: annealing, random, undo, and the labeling
 * model's events. All bounds are compared in absolute coordinates.
 */
public class LabelLayoutTest {

    /**
     * Set by open() for each test and disposed by close(); the fields below are likewise rebuilt
     * for each test.
     */
    private GraphicalViewer viewer;
    private Model.Graph diagram;
    /**
     * Top-level node A, the source of both top-level links; the tests move it and read its bounds.
     */
    private Model.Node a;
    /**
     * Subgraph G, used for the child labeling model.
     */
    private Model.Graph g;
    /**
     * First layout source of the diagram part; tests set its layouts and must call initialize()
     * before running a command on it.
     */
    private LayoutSource source;

    @BeforeClass
    public static void start() throws Exception {
        // Started once for the whole class, before any viewer is opened.
        Host.start();
    }

    /**
     * A sparse diagram: three nodes and two links at the top level, and a subgraph holding two
     * nodes and a link. The labels start piled up away from their nodes and links.
     */
    private void open() {
        diagram = new Model.Graph("diagram", 0, 0, 0, 0);
        a = diagram.node("A", 40, 40, 60, 30);
        Model.Node b = diagram.node("B", 320, 40, 60, 30);
        Model.Node c = diagram.node("C", 40, 300, 60, 30);
        diagram.link(a, b);
        diagram.link(a, c);
        g = diagram.subgraph("G", 260, 180, 280, 200);
        g.link(g.node("E", 20, 20, 50, 25), g.node("F", 180, 130, 50, 25));
        // Every top-level label is moved to (600, 400), so they all overlap one another and sit
        // far from A, B, C and their links; the layout must move them to pass the distance checks.
        for (Model.Box box : diagram.children) {
            if (box instanceof Model.Label) {
                box.bounds.setLocation(600, 400);
            }
        }
        // The labels inside G are likewise piled at (110, 70) in G's coordinates, between E at
        // (20, 20) and F at (180, 130).
        for (Model.Box box : g.children) {
            if (box instanceof Model.Label) {
                box.bounds.setLocation(110, 70);
            }
        }
        viewer = Host.openViewer(new Parts(), diagram, null);
        // Only the first source is used, and all tests configure this one.
        source = ((Parts.DiagramPart) viewer.getContents()).createLayoutSources(false).get(0);
    }

    @After
    public void close() {
        // Disposing the shell closes the viewer that open() created.
        viewer.getControl().getShell().dispose();
    }

    private CommandStack stack() {
        return viewer.getEditDomain().getCommandStack();
    }

    /**
     * Goes through the viewer's command stack so that the undo and redo calls in the tests act on
     * this command; Host.flush() runs before the caller reads figure bounds.
     */
    private void execute(Command command) {
        stack().execute(command);
        Host.flush();
    }

    /**
     * Looks up the edit part registered for a model object; this is null when no part is
     * registered for it.
     */
    private GraphicalEditPart part(Object model) {
        return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
    }

    /**
     * The order follows the registry's values, so callers must not depend on it.
     */
    private <T> List<T> parts(Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Object part : viewer.getEditPartRegistry().values()) {
            if (type.isInstance(part)) {
                list.add(type.cast(part));
            }
        }
        return list;
    }

    private static Rectangle bounds(IFigure figure) {
        // The bounds are copied before translating, because translateToAbsolute changes the
        // rectangle in place and the figure's own bounds must stay untouched.
        Rectangle r = figure.getBounds().getCopy();
        figure.translateToAbsolute(r);
        return r;
    }

    /** The bounds of the labels and of the leaf nodes. */
    private Map<Object, Rectangle> bounds() {
        Map<Object, Rectangle> map = new HashMap<Object, Rectangle>();
        for (GraphicalEditPart part : parts(GraphicalEditPart.class)) {
            Object model = part.getModel();
            // Model.Graph is excluded even though it is a Model.Node, so only labels and leaf
            // nodes such as A or E become keys.
            if (model instanceof Model.Label || model instanceof Model.Node && !(model instanceof Model.Graph)) {
                map.put(model, bounds(part.getFigure()));
            }
        }
        return map;
    }

    /** The distance from a rectangle to a point (0 inside). */
    private static double distance(Rectangle r, double x, double y) {
        // Each axis gap is zero when the point lies within the rectangle's span on that axis; for
        // r = (0, 0, 10, 10) and the point (13, 14), the gaps are 3 and 4, so the distance is 5.
        return Math.hypot(Math.max(0, Math.max(r.x - x, x - r.right())),
                Math.max(0, Math.max(r.y - y, y - r.bottom())));
    }

    /** The distance from a label's rectangle to its node or link, which it must not cover. */
    private static double distance(Rectangle r, GraphicalEditPart owner) {
        // A node owner is a box: the label must not intersect it, and the result is the gap
        // between the two rectangles, which is 0 when they touch.
        if (!(owner.getFigure() instanceof Connection)) {
            Rectangle o = bounds(owner.getFigure());
            assertFalse(r + " covers " + owner, r.intersects(o));
            // For r spanning x 100..110 and o spanning x 0..90 on overlapping rows, the x gap is
            // 100 - 90 = 10 and the y gap is 0, so the result is 10.
            return Math.hypot(Math.max(0, Math.max(o.x - r.right(), r.x - o.right())),
                    Math.max(0, Math.max(o.y - r.bottom(), r.y - o.bottom())));
        }
        // A link is measured along its polyline in absolute coordinates; the copy leaves the
        // connection's own point list unchanged.
        PointList points = ((Connection) owner.getFigure()).getPoints().getCopy();
        owner.getFigure().translateToAbsolute(points);
        // Stays at Double.MAX_VALUE when the link has fewer than two points.
        double min = Double.MAX_VALUE;
        for (int i = 1; i < points.size(); i++) {
            Point p = points.getPoint(i - 1), q = points.getPoint(i);
            // About one sample per pixel of each segment, and at least its two end points; a
            // segment from (0, 0) to (3, 4) gives steps = 5, which is six samples.
            int steps = Math.max(1, (int) p.getDistance(q));
            for (int s = 0; s <= steps; s++) {
                min = Math.min(min, distance(r, p.x + (q.x - p.x) * s / (double) steps,
                        p.y + (q.y - p.y) * s / (double) steps));
            }
        }
        return min;
    }

    /** Every label lies within 4 pixels of its own node or link. */
    private void assertLabelsNextToTheirObstacles() {
        for (Parts.LabelPart label : parts(Parts.LabelPart.class)) {
            Rectangle r = bounds(label.getFigure());
            // getRelatedObstacle gives the node or link part the label belongs to; for a node
            // owner the test also fails if the label covers it.
            double d = distance(r, label.getRelatedObstacle());
            assertTrue(label.getModel() + " at " + r + " is " + d + " away", d <= 4);
        }
    }

    @Test
    public void annealingPutsEachLabelNextToItsOwnNodeOrLinkWithoutOverlapsAndUndoPutsItBack() {
        open();
        source.setLabelLayout(new IlvAnnealingLabelLayout());
        source.initialize();
        Map<Object, Rectangle> before = bounds();
        // Executed through the stack so that the undo and redo below act on the layout.
        execute(new PerformLayoutCommand(source, 2));
        Map<Object, Rectangle> after = bounds();

        assertLabelsNextToTheirObstacles();
        // Each label is checked against every other label and leaf node in the after map; the only
        // entry a label is not checked against is its own.
        for (Parts.LabelPart label : parts(Parts.LabelPart.class)) {
            for (Map.Entry<Object, Rectangle> other : after.entrySet()) {
                assertTrue(label.getModel() + " overlaps " + other.getKey(), other.getKey() == label.getModel()
                        || !after.get(label.getModel()).intersects(other.getValue()));
            }
        }
        // Undo must restore every bound exactly, and redo must reproduce the very same placement,
        // not a new annealing run.
        stack().undo();
        assertEquals(before, bounds());
        stack().redo();
        assertEquals(after, bounds());
    }

    @Test
    public void randomPutsEveryLabelInsideTheRegionTheSourceSets() {
        open();
        IlvRandomLabelLayout random = new IlvRandomLabelLayout();
        source.setLabelLayout(random);
        source.initialize();
        // The region is read in the contents figure's coordinates and translated to absolute so
        // that it can be compared with bounds(); the int casts truncate, so 10.7 becomes 10.
        IlvRect region = random.getLayoutRegion();
        Rectangle inside = new Rectangle((int) region.x, (int) region.y, (int) region.width, (int) region.height);
        ((GraphicalEditPart) viewer.getContents()).getFigure().translateToAbsolute(inside);
        Map<Object, Rectangle> before = bounds();
        execute(new PerformLayoutCommand(source, 2));
        Map<Object, Rectangle> after = bounds();

        // Makes sure the run moved something, which the containment check alone would not show.
        assertNotEquals(before, after);
        for (Parts.LabelPart label : parts(Parts.LabelPart.class)) {
            Rectangle r = after.get(label.getModel());
            assertTrue(label.getModel() + " at " + r + " outside " + inside, inside.contains(r));
        }
        stack().undo();
        assertEquals(before, bounds());
    }

    @Test
    public void fullRunLaysOutTheLabelsAfterTheNodesAndOneUndoPutsBothBack() {
        open();
        source.setGraphLayout(new IlvTreeLayout());
        source.setLabelLayout(new IlvAnnealingLabelLayout());
        source.initialize();
        Map<Object, Rectangle> before = bounds();
        execute(new PerformLayoutCommand(source, -1));

        // A change in A's bounds shows the tree layout ran, and the label check then shows the
        // labels follow the nodes' new positions.
        assertNotEquals(before.get(a), bounds().get(a));
        assertLabelsNextToTheirObstacles();
        stack().undo();
        assertEquals(before, bounds());
        // Nothing is left to undo, so the graph layout and the label layout formed a single
        // command on the stack.
        assertFalse(stack().canUndo());
    }

    @Test
    public void labelingModelReportsLabelAndObstacleChanges() {
        open();
        source.setLabelLayout(new IlvAnnealingLabelLayout());
        source.initialize();
        // Cast to AbstractLabelingModel to reach its listener and flag methods.
        AbstractLabelingModel model = (AbstractLabelingModel) source.getLabelLayout().getLabelingModel();
        List<String> events = new ArrayList<String>();
        // Each event is recorded as its type number followed by the model of the reported part,
        // such as "130 A".
        model.addLabelingModelListener(e -> events.add(e.getType() + " " + ((EditPart) e.getObstacleOrLabel()).getModel()));

        // the layout's own moves are not reported
        execute(new PerformLayoutCommand(source, 2));
        assertEquals(Collections.emptyList(), events);

        // moves by the user: 2|128 obstacle moved (the node, then its rerouted links), 2|64 label moved
        execute(move(a, 10, 0));
        execute(move(a.label, 0, 5));
        // Compared as sets, so the order of these events is not checked here.
        assertEquals(new HashSet<String>(List.of("130 A", "130 A-B", "130 A-C", "66 A label")), new HashSet<String>(events));

        // 1|16 obstacle added, 1|4 label added, 1|32 obstacle removed, 1|8 label removed
        events.clear();
        // Adding N to the model and refreshing creates parts for N and its label; removing both
        // and refreshing again deletes those parts.
        Model.Node n = diagram.node("N", 500, 40, 40, 20);
        viewer.getContents().refresh();
        diagram.children.remove(n);
        diagram.children.remove(n.label);
        viewer.getContents().refresh();
        // Only odd types are kept: 17, 5, 33 and 9 all include bit 1, while move types such as 130
        // or 66 do not.
        events.removeIf(e -> Integer.parseInt(e.split(" ")[0]) % 2 == 0); // the new parts' first placing
        // List.of is ordered, so both additions must come before both removals, each with the
        // node's event before its label's.
        assertEquals(List.of("17 N", "5 N label", "33 N", "9 N label"), events);

        // explicit flags: an event only when the classification changes
        events.clear();
        // Taken before the flags change, so the check at the end shows that clearing A label's
        // flag removes exactly one label.
        int labels = model.getLabelsCount();
        model.setObstacle(part(a), false);
        // The second identical call changes no classification and must add no event.
        model.setObstacle(part(a), false);
        model.setLabel(part(a.label), false);
        assertEquals(List.of("33 A", "9 A label"), events);
        // Collections.list turns the enumeration into a list for the contains check.
        assertFalse(Collections.list(model.getObstacles()).contains(part(a)));
        assertEquals(labels - 1, model.getLabelsCount());
    }

    /** A user's move of a node or label by (dx, dy), as a drag asks its graph for it. */
    private Command move(Model.Box box, int dx, int dy) {
        // A REQ_MOVE request for the single part with the given delta; getCommand on that part
        // yields the command to execute.
        ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
        request.setEditParts(part(box));
        request.setMoveDelta(new Point(dx, dy));
        return part(box).getCommand(request);
    }

    @Test
    public void childModelsShareTheRootAndSubclassesMustMakeTheirOwn() {
        open();
        Parts.DiagramPart top = (Parts.DiagramPart) viewer.getContents();
        // Built with true, and the child made from it must also report isUndoRedo().
        LabelingModel model = new LabelingModel(top, true);
        // The child for subgraph G must point back to this model as its root and must count 3
        // labels.
        IlvLabelingModel child = model.createLabelingModel(part(g));
        assertSame(model, ((LabelingModel) child).getRootLabelingModel());
        assertTrue(((LabelingModel) child).isUndoRedo());
        assertEquals(3, child.getLabelsCount());
        child.dispose();
        model.dispose();

        // An anonymous subclass, so its class differs from LabelingModel; createLabelingModel must
        // throw with that subclass's name in the message.
        LabelingModel own = new LabelingModel(top) { };
        try {
            own.createLabelingModel(part(g));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(own.getClass().getName()));
        } finally {
            // Disposed in finally, so the model is released whether or not the expected exception
            // comes.
            own.dispose();
        }
    }
}
