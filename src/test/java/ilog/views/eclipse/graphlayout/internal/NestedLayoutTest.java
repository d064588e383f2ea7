/*
 * Tests layout of nested graphs. Each test gets a fresh diagram with subgraph G1 (A linked to B
 * and C), subgraph G2 (E linked to F), and a link B–E between the two subgraphs. A test asks the
 * diagram part for layout sources; in recursive mode index 0 is the top level, and indexes 1 and 2
 * cover G1 and G2. It sets graph, label or link layouts on them, initializes the top-level source,
 * and runs a PerformLayoutCommand through the viewer's command stack. The results are compared
 * with the expected geometry and with snapshots taken before the run, across undo and redo. Helper
 * assertions check a tree's shape, that a subgraph fits its nodes plus insets, and that a link end
 * lies on a node's border.
 */
package ilog.views.eclipse.graphlayout.internal;

import static org.junit.Assert.*;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.commands.PerformLayoutCommand;
import ilog.views.eclipse.graphlayout.draw2d.PrecisionAbsoluteBendpoint;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.example.Model;
import ilog.views.eclipse.graphlayout.example.Parts;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.eclipse.graphlayout.source.LayoutSource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Nested graphs: a recursive layout source with child sources for the subgraphs, a tree or
 * hierarchical layout in recursive mode, the subgraph correction that fits each subgraph to its
 * new contents, and one undo entry per run. Labels are left out of the subgraphs (the margins
 * fix measures them but moves only nodes and links), but for the run with a label layout.
 */
public class NestedLayoutTest {

    private Model.Graph g1;
    private Model.Graph g2;
    private Model.Node a;
    private Model.Node b;
    private Model.Node c;
    private Model.Node e;
    private Model.Node f;
    private Model.Link be;
    /**
     * Its order fixes bounds()' indexes: 0 is G1, 1–3 are A B C, 4 is G2, 5–6 are E F. Tests slice
     * the list by these indexes.
     */
    private Model.Node[] all;
    private Model.Graph d;
    private GraphicalViewer viewer;
    private Parts.DiagramPart diagram;
    /**
     * The command stack counts undo entries: each run must add exactly one.
     */
    private CommandStack stack;

    @Before
    public void open() throws Exception {
        // Every test starts without labels inside the subgraphs; the label test closes this viewer
        // and opens another.
        open(false);
    }

    private void open(boolean labels) throws Exception {
        Host.start();
        d = new Model.Graph("diagram", 0, 0, 0, 0);
        g1 = d.subgraph("G1", 20, 20, 220, 200);
        a = g1.node("A", 10, 10, 50, 25);
        b = g1.node("B", 120, 60, 50, 25);
        c = g1.node("C", 20, 120, 50, 25);
        g1.link(a, b);
        g1.link(a, c);
        g2 = d.subgraph("G2", 300, 120, 220, 200);
        e = g2.node("E", 100, 10, 50, 25);
        f = g2.node("F", 10, 120, 50, 25);
        g2.link(e, f);
        be = d.link(b, e);
        for (Model.Graph g : new Model.Graph[] { g1, g2 }) {
            // Only labels among the two subgraphs' children are removed, and only when labels is
            // false.
            g.children.removeIf(box -> !labels && box instanceof Model.Label);
        }
        all = new Model.Node[] { g1, a, b, c, g2, e, f };
        viewer = Host.openViewer(new Parts(), d, null);
        diagram = (Parts.DiagramPart) viewer.getContents();
        // Commands executed on this stack are the ones the undo checks count.
        stack = viewer.getEditDomain().getCommandStack();
    }

    @After
    public void close() {
        viewer.getControl().getShell().dispose();
    }

    @Test
    public void recursiveSourceLaysOutSubgraphsThenTopLevelInOneUndoEntry() {
        // true asks for a recursive source at index 0, followed by child sources for the
        // subgraphs.
        List<LayoutSource> sources = diagram.createLayoutSources(true);
        for (LayoutSource source : sources) {
            source.setGraphLayout(new IlvTreeLayout());
        }
        // Only the top-level source is initialized; the child-source test shows this initializes
        // the children too.
        sources.get(0).initialize();
        // Snapshot for the undo check below.
        List<Rectangle> before = bounds();

        stack.execute(new PerformLayoutCommand(sources.get(0), -1));

        // each subgraph's contents as a tree, the subgraph fitted to them plus its insets
        assertTree(a, b, c);
        // A two-node tree puts E and F in one column, F below E.
        assertEquals(e.bounds.x, f.bounds.x);
        assertTrue(f.bounds.y > e.bounds.bottom());
        assertFitted(g1, a, b, c);
        assertFitted(g2, e, f);
        // the links inside were shifted with their nodes: A-B still bends below A's center
        assertEquals(new Point(a.bounds.getCenter().x, (a.bounds.bottom() + b.bounds.y) / 2),
                a.out.get(0).points.get(0).getLocation());
        // then the top level, with the new sizes: two roots side by side, the tree's gap apart
        assertEquals(g1.bounds.y, g2.bounds.y);
        assertEquals(g1.bounds.right() + 20, g2.bounds.x);
        // the link between the graphs still joins B and E
        Host.flush();
        Connection link = (Connection) part(be).getFigure();
        assertOnBorder(link, link.getPoints().getFirstPoint(), b);
        assertOnBorder(link, link.getPoints().getLastPoint(), e);

        // The subgraph runs and the top-level run form a single undo entry.
        assertEquals(1, stack.getCommands().length);
        List<Rectangle> after = bounds();
        stack.undo();
        // Undo restores every node and subgraph exactly; redo must give the laid-out bounds again.
        assertEquals(before, bounds());
        stack.redo();
        assertEquals(after, bounds());
    }

    @Test
    public void labelsInSubgraphsAndLinksBetweenGraphsAreLaidOutAndUndoneInOneEntry() throws Exception {
        // Replaces the label-free viewer from @Before; @After then closes this second one.
        close();
        open(true);
        // A bend on the link between the graphs. The refresh lets its part pick the bend up before
        // the layout reads it.
        be.points.add(new PrecisionAbsoluteBendpoint(250, 300));
        ((EditPart) part(be)).refresh();
        List<LayoutSource> sources = diagram.createLayoutSources(true);
        for (LayoutSource source : sources) {
            source.setGraphLayout(new IlvTreeLayout());
            source.setLabelLayout(new IlvAnnealingLabelLayout());
        }
        sources.get(0).initialize();
        List<String> before = state(d);

        stack.execute(new PerformLayoutCommand(sources.get(0), -1));

        // After the run the B–E link keeps no bend; the message prints the whole state if it does.
        assertTrue("no stale bend: " + state(d), be.points.isEmpty());
        assertEquals(1, stack.getCommands().length);
        stack.undo();
        // Undo must restore the added bend as well as all bounds, including the labels'.
        assertEquals(before, state(d));
    }

    /** Every node's and label's bounds and every link's bendpoints in the graph, nested ones too. */
    private static List<String> state(Model.Graph graph) {
        List<String> result = new ArrayList<String>();
        for (Model.Box box : graph.children) {
            result.add(box + " " + box.bounds);
            if (box instanceof Model.Node) {
                // Only outgoing links are listed, so each link appears once, under its source
                // node.
                for (Model.Link link : ((Model.Node) box).out) {
                    for (PrecisionAbsoluteBendpoint p : link.points) {
                        result.add(link + " " + p.preciseX + "," + p.preciseY);
                    }
                }
            }
            // A subgraph is also a node, so its outgoing links are listed above and its contents
            // are listed here.
            if (box instanceof Model.Graph) {
                result.addAll(state((Model.Graph) box));
            }
        }
        return result;
    }

    @Test
    public void childSourceIsLaidOutThroughTheTopLevelContainer() {
        List<LayoutSource> sources = diagram.createLayoutSources(true);
        // Top level on a grid, G1 as a tree, G2 on a grid.
        sources.get(0).setGraphLayout(new IlvGridLayout());
        sources.get(1).setGraphLayout(new IlvTreeLayout());
        sources.get(2).setGraphLayout(new IlvGridLayout());
        sources.get(0).initialize();
        assertTrue(sources.get(1).isInitialized());
        List<Rectangle> before = bounds();

        // Runs only G1's child source.
        stack.execute(new PerformLayoutCommand(sources.get(1), 0));

        // only G1 is laid out; the correction keeps its top-left corner where it was
        assertTree(a, b, c);
        assertFitted(g1, a, b, c);
        assertEquals(before.get(0).getLocation(), g1.bounds.getLocation());
        // G2 and its nodes, indexes 4 to 6, are untouched.
        assertEquals(before.subList(4, 7), bounds().subList(4, 7));
        assertEquals(1, stack.getCommands().length);
        stack.undo();
        assertEquals(before, bounds());

        // a child shares the top-level container: disposing it leaves the container attached
        sources.get(1).dispose();
        stack.execute(new PerformLayoutCommand(sources.get(0), -1));
        assertTrue(stack.canUndo());
    }

    @Test
    public void treeInRecursiveModeIsTheContainer() {
        LayoutSource source = diagram.createLayoutSources(false).get(0);
        IlvTreeLayout tree = new IlvTreeLayout();
        // In recursive leaf mode the tree lays out the nested graphs itself.
        tree.setRecursiveLeafLayoutMode(true);
        source.setGraphLayout(tree);
        source.setLabelLayout(new IlvRandomLabelLayout());
        source.initialize();
        List<Rectangle> before = bounds();
        // A copy, so the later comparison does not read the same object the layout may change.
        Rectangle label = g1.label.bounds.getCopy();

        // The -1 argument is the same one used in the other top-level runs.
        stack.execute(new PerformLayoutCommand(source, -1));

        // the tree ran in place of the source's container, whose label layout did not run
        assertEquals(label, g1.label.bounds);

        assertTree(a, b, c);
        assertFitted(g1, a, b, c);
        assertFitted(g2, e, f);
        assertEquals(g1.bounds.y, g2.bounds.y);
        assertEquals(1, stack.getCommands().length);
        stack.undo();
        assertEquals(before, bounds());
    }

    @Test
    public void callersCorrectionIsKeptAndGetsTheBoxesBefore() {
        List<LayoutSource> sources = diagram.createLayoutSources(true);
        List<Object> corrected = new ArrayList<Object>();
        List<IlvRect> boxes = new ArrayList<IlvRect>();
        ((IlvRecursiveLayout) sources.get(0).getContainerLayout()).setSubgraphCorrectionInterface(
                (subgraph, layout, rect, cancel) -> {
                    corrected.add(((GraphicalEditPart) subgraph).getModel());
                    boxes.add(new IlvRect(rect));
                });
        // Only G2's source gets a layout; G1's has none.
        sources.get(2).setGraphLayout(new IlvTreeLayout());
        sources.get(0).initialize();

        stack.execute(new PerformLayoutCommand(sources.get(0), -1));

        // Both subgraphs reach the correction, G1 first, even though only G2 was laid out.
        assertEquals(List.of(g1, g2), corrected);
        // The rectangles passed are the subgraphs' bounds from before the run.
        assertEquals(new IlvRect(20, 20, 220, 200).toString(), boxes.get(0).toString());
        assertEquals(new IlvRect(300, 120, 220, 200).toString(), boxes.get(1).toString());
        // G2's contents were laid out, but the plug-in did not fit it
        assertEquals(new Rectangle(300, 120, 220, 200), g2.bounds);
        assertEquals(e.bounds.x, f.bounds.x);
    }

    @Test
    public void recursiveSourceOnlyAtTopLevelAndNoLinkLayoutInRecursiveMode() {
        try {
            // A recursive source is accepted only at the top level, so a subgraph's part is
            // refused.
            new LayoutSource((Parts.SubgraphPart) part(g1), true, true);
            fail("a recursive source on a subgraph");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("top level"));
        }

        LayoutSource source = diagram.createLayoutSources(false).get(0);
        IlvHierarchicalLayout hierarchical = new IlvHierarchicalLayout();
        // The hierarchical layout in recursive mode, combined with a link layout, is the refused
        // case.
        hierarchical.setRecursiveLayoutMode(true);
        source.setGraphLayout(hierarchical);
        source.setLinkLayout(new IlvHierarchicalLayout());
        source.initialize();
        List<Rectangle> before = bounds();
        List<IStatus> logged = new ArrayList<IStatus>();
        // Collects every status logged while the command runs. It is removed in the finally block
        // so other tests' logging is not captured.
        ILogListener listener = (status, plugin) -> logged.add(status);
        GraphLayoutPlugin.getDefault().getLog().addLogListener(listener);
        try {
            stack.execute(new PerformLayoutCommand(source, 1));
        } finally {
            GraphLayoutPlugin.getDefault().getLog().removeLogListener(listener);
        }
        // The run logs exactly one error, with code 32. It leaves all bounds as they were and puts
        // nothing on the stack.
        assertEquals(1, logged.size());
        assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
        assertEquals(32, logged.get(0).getCode());
        assertEquals(before, bounds());
        assertFalse(stack.canUndo());
    }

    private GraphicalEditPart part(Object model) {
        return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
    }

    /** Copies of the nodes' bounds, in {@link #all}'s order. */
    private List<Rectangle> bounds() {
        List<Rectangle> result = new ArrayList<Rectangle>();
        for (Model.Node node : all) {
            result.add(node.bounds.getCopy());
        }
        return result;
    }

    /** The root above its two children, which are side by side and centered under it. */
    private static void assertTree(Model.Node root, Model.Node left, Model.Node right) {
        assertEquals(left.bounds.y, right.bounds.y);
        assertTrue(left.bounds.y > root.bounds.bottom());
        assertTrue(right.bounds.x > left.bounds.right());
        // The tolerance of 1 absorbs the integer rounding of the two centers.
        assertEquals(root.bounds.getCenter().x, (left.bounds.x + right.bounds.right()) / 2, 1);
    }

    /** The subgraph is its nodes' union, placed at its client area's origin, plus its insets. */
    private void assertFitted(Model.Graph graph, Model.Node... nodes) {
        // Starts from a copy of the first node so the union does not change that node's bounds.
        Rectangle contents = nodes[0].bounds.getCopy();
        for (Model.Node node : nodes) {
            contents.union(node.bounds);
        }
        // The nodes' union must start at (0, 0), in coordinates relative to the subgraph's client
        // area.
        assertEquals(new Point(0, 0), contents.getLocation());
        Insets insets = part(graph).getFigure().getInsets();
        // Size check: the union grown by the figure's insets must equal the subgraph's size.
        assertEquals(contents.getSize().expand(insets.getWidth(), insets.getHeight()), graph.bounds.getSize());
    }

    /**
     * Both the node box and the point are translated to absolute coordinates so that they can be
     * compared.
     */
    private void assertOnBorder(Connection link, Point point, Model.Node node) {
        IFigure figure = part(node).getFigure();
        Rectangle box = figure.getBounds().getCopy();
        figure.translateToAbsolute(box);
        Point p = point.getCopy();
        link.translateToAbsolute(p);
        // The point must fall inside the box grown by 1 on each side but not inside the box shrunk
        // by 2. That keeps it in a thin band around the node's border.
        assertTrue(p + " on " + box, box.getCopy().expand(1, 1).contains(p) && !box.getCopy().shrink(2, 2).contains(p));
    }
}
