/*
 * Drives PerformLayoutCommand against a live viewer on the example model and reads the results
 * from both the model objects and their figures. Each test builds a diagram, opens it through open
 * to get the top-level layout source, sets layouts on that source and initializes it, then
 * executes the command on the edit domain's command stack so that undo and redo can be checked.
 * Expected bounds are grid cells worked out by hand from the node sizes. The last tests make sure
 * that bad arguments throw and that a run the command cannot do is logged with a code and leaves
 * the stack and the model as they were.
 */
package ilog.views.eclipse.graphlayout.commands;

import static org.junit.Assert.*;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.draw2d.PrecisionAbsoluteBendpoint;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.example.Model;
import ilog.views.eclipse.graphlayout.example.Parts;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.eclipse.graphlayout.source.LayoutSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PerformLayoutCommand on the example's diagram: graph layout (types -1 and 0) and link layout
 * (type 1) as one undoable entry of the edit domain's command stack, a zoomed and scrolled
 * viewer, and the cases the command refuses or logs.
 */
public class PerformLayoutCommandTest {

    private GraphicalViewer viewer;
    /**
     * Set by open and used by run, so every test must call open before run.
     */
    private LayoutSource source;

    @Before
    public void start() throws Exception {
        Host.start();
    }

    @After
    public void close() {
        if (viewer != null) {
            viewer.getControl().getShell().dispose();
        }
    }

    /** Shows the diagram with the given parts and makes its (not yet initialized) layout source. */
    private LayoutSource open(Model.Graph d, EditPartFactory parts) {
        viewer = Host.openViewer(parts, d, null);
        // Non-recursive, so the list holds only the diagram's own source, taken as element 0.
        source = ((Parts.DiagramPart) viewer.getContents()).createLayoutSources(false).get(0);
        return source;
    }

    private CommandStack stack() {
        return viewer.getEditDomain().getCommandStack();
    }

    private GraphicalEditPart part(Object model) {
        return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
    }

    private static Model.Graph diagram() {
        return new Model.Graph("d", 0, 0, 0, 0);
    }

    private static PrecisionAbsoluteBendpoint bend(int x, int y) {
        return new PrecisionAbsoluteBendpoint(new PrecisionPoint(x, y));
    }

    /**
     * Copies the locations so that the lists compare by value with expected points after later
     * runs change the model.
     */
    private static List<Point> points(Model.Link link) {
        List<Point> points = new ArrayList<Point>();
        for (PrecisionAbsoluteBendpoint p : link.points) {
            points.add(p.getLocation().getCopy());
        }
        return points;
    }

    /** Runs the command on the edit domain's stack. */
    private PerformLayoutCommand run(int type) {
        PerformLayoutCommand command = new PerformLayoutCommand(source, type);
        // With animation off, the moves happen inside execute and can be read straight after it
        // without waiting.
        command.setAnimationEnabled(false);
        // Running it through the stack is what turns the run into an undoable entry.
        stack().execute(command);
        return command;
    }

    /** A grid layout that counts its runs. */
    private static class CountingGrid extends IlvGridLayout {
        int runs;

        @Override
        protected void layout(IlvGraphModel m, boolean redraw) {
            // Counts before delegating, so each call is counted even if the layout itself fails.
            runs++;
            super.layout(m, redraw);
        }
    }

    @Test
    public void graphLayoutMovesNodesAsOneEntryThatUndoesAndRedoes() {
        Model.Graph d = diagram();
        Model.Node a = d.node("A", 300, 200, 40, 20);
        Model.Node b = d.node("B", 20, 300, 80, 40);
        Model.Node c = d.node("C", 150, 40, 60, 30);
        Model.Link ab = d.link(a, b);
        ab.points.add(bend(200, 250));
        open(d, new Parts()).setGraphLayout(new IlvGridLayout());
        source.setLabelLayout(new IlvAnnealingLabelLayout());
        // The source must be initialized before a run; the refused-runs test shows that skipping
        // this gets logged as an error.
        source.initialize();
        Rectangle labelBefore = a.label.bounds.getCopy();

        PerformLayoutCommand command = new PerformLayoutCommand(source); // type -1, animated
        stack().execute(command);
        Host.flush();

        // cells of 100 x 60 (largest node and margins) in one row, largest area first
        Rectangle[] laidOut = { new Rectangle(230, 20, 40, 20), new Rectangle(10, 10, 80, 40), new Rectangle(120, 15, 60, 30) };
        // Each node sits centered in its 100 x 60 cell, largest area first: B (80 x 40) at 0 +
        // (100 − 80)/2 = 10, C (60 x 30) at 100 + (100 − 60)/2 = 120 and (60 − 30)/2 = 15, A (40 x
        // 20) at 200 + 30 = 230 and 20.
        assertArrayEquals(laidOut, new Rectangle[] { a.bounds, b.bounds, c.bounds });
        assertEquals(laidOut[1], part(b).getFigure().getBounds());
        // The graph layout drops the old bendpoint of A to B.
        assertTrue(ab.points.isEmpty());
        assertFalse("the label layout ran in the same run", labelBefore.equals(a.label.bounds));
        // Node moves, cleared bendpoints and label moves all make up one entry, so a single undo
        // reverts every one of them.
        assertEquals(1, stack().getCommands().length);
        assertSame(command, stack().getUndoCommand());

        stack().undo();
        assertArrayEquals(new Rectangle[] { new Rectangle(300, 200, 40, 20), new Rectangle(20, 300, 80, 40), new Rectangle(150, 40, 60, 30) },
                new Rectangle[] { a.bounds, b.bounds, c.bounds });
        assertEquals(Arrays.asList(new Point(200, 250)), points(ab));
        assertEquals(labelBefore, a.label.bounds);
        // The figure is checked as well as the model, so undo has to refresh the view too.
        assertEquals(new Rectangle(20, 300, 80, 40), part(b).getFigure().getBounds());

        stack().redo();
        assertArrayEquals(laidOut, new Rectangle[] { a.bounds, b.bounds, c.bounds });
        assertTrue(ab.points.isEmpty());
    }

    @Test
    public void linkLayoutShapesReachTheBendpointsAndEachTypeRunsItsOwnLayout() {
        Model.Graph d = diagram();
        Model.Node r = d.node("R", 200, 20, 60, 30);
        Model.Node x = d.node("X", 20, 200, 60, 30);
        Model.Node y = d.node("Y", 300, 150, 60, 30);
        Model.Link rx = d.link(r, x);
        Model.Link ry = d.link(r, y);
        CountingGrid grid = new CountingGrid();
        open(d, new Parts()).setGraphLayout(grid);
        source.setLinkLayout(new IlvTreeLayout());
        source.initialize();

        PerformLayoutCommand linkRun = run(1);
        Host.flush();
        // Type 1 runs the link layout only, so the counting grid is never called.
        assertEquals("the graph layout is off for type 1", 0, grid.runs);
        for (Model.Link link : Arrays.asList(rx, ry)) {
            // down from the source's bottom center, across half-way, down to the target's top center
            Rectangle s = link.source.bounds;
            Rectangle t = link.target.bounds;
            // For R to X: R's bottom is 20 + 30 = 50 and X's top is 200, so mid = 125; the bends
            // are (230, 125) and (50, 125), below the two centers.
            int mid = (s.bottom() + t.y) / 2;
            List<Point> bends = Arrays.asList(new Point(s.getCenter().x, mid), new Point(t.getCenter().x, mid));
            assertEquals(link.name, bends, points(link));
            // Point 0 of the figure is the source anchor, so the two bends are at indices 1 and 2.
            PointList shown = ((Connection) part(link).getFigure()).getPoints();
            assertEquals(link.name, bends, Arrays.asList(shown.getPoint(1), shown.getPoint(2)));
        }
        assertTrue(linkRun.canUndo());
        assertSame(linkRun, stack().getUndoCommand());
        stack().undo();
        assertTrue(rx.points.isEmpty() && ry.points.isEmpty());
        // X was never moved by the type 1 run, so undo only removes the bends.
        assertEquals(new Rectangle(20, 200, 60, 30), x.bounds);
        stack().redo();
        assertEquals(2, rx.points.size());

        // Type 0 runs the grid alone, and the grid clears the bends the redone link run had added.
        run(0);
        assertEquals(1, grid.runs);
        assertTrue("the link layout is off for type 0", rx.points.isEmpty());
        // Type −1 runs the grid and then the link layout, which puts the two bends back.
        run(-1);
        assertEquals(2, grid.runs);
        assertEquals("the link layout ran after the graph layout", 2, rx.points.size());
        // The three entries are the redone link run, the type 0 run and the type −1 run.
        assertEquals("one entry per run", 3, stack().getCommands().length);
    }

    /** A subgraph part whose figure is not a coordinate system. */
    private static EditPart flatSubgraph(Object model) {
        // Swaps in a plain Figure with the same layout manager and border, so children keep the
        // parent's coordinates instead of local ones.
        EditPart part = new Parts.SubgraphPart() {
            @Override
            protected IFigure createFigure() {
                IFigure figure = super.createFigure();
                IFigure flat = new Figure();
                flat.setLayoutManager(figure.getLayoutManager());
                flat.setBorder(figure.getBorder());
                return flat;
            }
        };
        part.setModel(model);
        return part;
    }

    @Test
    public void movedNodesLandWhereTheLayoutPutThemInAZoomedAndScrolledViewer() {
        Model.Graph d = diagram();
        Model.Graph g = d.subgraph("G", 400, 300, 200, 160);
        Model.Node inner1 = g.node("I", 20, 20, 40, 20);
        Model.Node inner2 = g.node("J", 100, 100, 40, 20);
        Model.Link ij = g.link(inner1, inner2);
        ij.points.add(bend(500, 380));
        Model.Node n = d.node("N", 700, 600, 60, 40);
        // a subgraph whose figure is not a coordinate system: its links' bendpoints stay where
        // they are when it moves, so the layout shifts them by the move it measured
        Parts parts = new Parts();
        // Every model goes to the usual Parts factory except g, which gets the flat subgraph part.
        open(d, (context, model) -> model != g ? parts.createEditPart(context, model) : flatSubgraph(model))
                .setGraphLayout(new IlvGridLayout());
        source.initialize();
        assertFalse(part(g).getFigure().isCoordinateSystem());
        ((ScalableFreeformRootEditPart) viewer.getRootEditPart()).getZoomManager().setZoom(2);
        Host.flush();
        ((FigureCanvas) viewer.getControl()).scrollTo(300, 200);
        Host.flush();
        // A copy, because the figure's bounds object changes when the layout moves it.
        Rectangle innerBefore = part(inner1).getFigure().getBounds().getCopy();

        run(-1);

        // cells of 220 x 180 (largest node and margins), largest area first
        assertEquals(new Rectangle(10, 10, 200, 160), g.bounds);
        // With 220 x 180 cells, G fills the first one at (10, 10), and N (60 x 40) is centered in
        // the second one: 220 + (220 − 60)/2 = 300 and (180 − 40)/2 = 70.
        assertEquals(new Rectangle(300, 70, 60, 40), n.bounds);
        assertEquals(new Rectangle(10, 10, 200, 160), part(g).getFigure().getBounds());
        // G moved from (400, 300) to (10, 10), a shift of (−390, −290); the inner figure and the
        // bendpoint (500, 380) both follow it, so the bendpoint ends up at (110, 90).
        Point moved = new Point(10 - 400, 10 - 300);
        assertEquals(innerBefore.getTranslated(moved), part(inner1).getFigure().getBounds());
        assertEquals(Arrays.asList(new Point(500, 380).translate(moved)), points(ij));

        stack().undo();
        assertEquals(new Rectangle(400, 300, 200, 160), g.bounds);
        assertEquals(new Rectangle(700, 600, 60, 40), n.bounds);
    }

    @Test
    public void commandRefusesAModelWithoutSourceAnInvalidTypeAndANegativeDuration() {
        Model.Graph d = diagram();
        Model.Node a = d.node("A", 10, 10, 40, 20);
        viewer = Host.openViewer(new Parts(), d, null);
        // With no layout source created yet, building a command from the viewer and the diagram
        // throws.
        assertThrows(IllegalArgumentException.class, () -> new PerformLayoutCommand(viewer, d));
        source = ((Parts.DiagramPart) viewer.getContents()).createLayoutSources(false).get(0);
        // Even once a source exists, a node that is not a graph has no source of its own, so this
        // throws as well.
        assertThrows(IllegalArgumentException.class, () -> new PerformLayoutCommand(viewer, a));

        assertThrows(IllegalArgumentException.class, () -> new PerformLayoutCommand(source, 3));
        PerformLayoutCommand command = new PerformLayoutCommand(viewer, d);
        // The test accepts type 2 and refuses −2 and 3.
        assertThrows(IllegalArgumentException.class, () -> command.setLayoutType(-2));
        command.setLayoutType(2);
        assertEquals(2, command.getLayoutType());

        assertThrows(IllegalArgumentException.class, () -> command.setAnimationDuration(-1));
        // A refused duration leaves the default in place, while zero is allowed.
        assertEquals(PerformLayoutCommand.DEFAULT_ANIMATION_DURATION, command.getAnimationDuration());
        command.setAnimationDuration(0);
        assertEquals(0, command.getAnimationDuration());
    }

    @Test
    public void runsTheCodeRefusesAreLoggedAndMoveNothing() {
        Model.Graph d = diagram();
        Model.Node a = d.node("A", 300, 200, 40, 20);
        Model.Node b = d.node("B", 20, 300, 80, 40);
        d.link(a, b);
        open(d, new Parts()).setGraphLayout(new IlvGridLayout());
        List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener listener = (status, plugin) -> logged.add(status);
        GraphLayoutPlugin.getDefault().getLog().addLogListener(listener);
        List<PerformLayoutCommand> commands = new ArrayList<PerformLayoutCommand>();
        try {
            // Expected to log an error with code 33, with the exception attached.
            commands.add(run(-1)); // the source is not initialized
            source.initialize();
            // Expected to log a warning with code 4098.
            commands.add(run(1)); // no link layout
            IlvTreeLayout recursive = new IlvTreeLayout();
            recursive.setRecursiveLeafLayoutMode(true);
            source.setGraphLayout(recursive);
            source.setLinkLayout(new IlvTreeLayout());
            // Expected to log an error with code 32.
            commands.add(run(1)); // no link layout in recursive mode
        } finally {
            GraphLayoutPlugin.getDefault().getLog().removeLogListener(listener);
        }
        assertEquals(3, logged.size());
        assertEquals(Arrays.asList(33, 4098, 32), Arrays.asList(logged.get(0).getCode(), logged.get(1).getCode(), logged.get(2).getCode()));
        assertEquals(Arrays.asList(IStatus.ERROR, IStatus.WARNING, IStatus.ERROR),
                Arrays.asList(logged.get(0).getSeverity(), logged.get(1).getSeverity(), logged.get(2).getSeverity()));
        assertNotNull(logged.get(0).getException());
        // Not one of the three runs can be undone, the stack stays empty and the nodes keep their
        // first bounds.
        for (PerformLayoutCommand command : commands) {
            assertFalse(command.canUndo());
        }
        assertFalse(stack().canUndo());
        assertEquals(new Rectangle(300, 200, 40, 20), a.bounds);
        assertEquals(new Rectangle(20, 300, 80, 40), b.bounds);
    }
}
