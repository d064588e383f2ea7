package ilog.views.eclipse.graphlayout.tools;

import static org.junit.Assert.*;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.example.Model;
import ilog.views.eclipse.graphlayout.example.Parts;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Tool;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Live move and resize of the example's nodes with the mouse: the events go to the edit
 * domain's selection tool, which hands the gesture to the node's LiveDragEditPartTracker or to
 * the LiveResizeTracker of a handle of its LiveResizableEditPolicy. The figure follows the
 * mouse during the drag, and the whole gesture is one entry of the editor's command stack.
 */
public class LiveToolsTest {

    private GraphicalViewer viewer;
    private CommandStack stack;
    /** Nodes in a subgraph, at (20, 20, 60, 30) and (200, 180, 60, 30) in its coordinates. */
    private Model.Node a;
    private Model.Node b;

    @Before
    public void open() throws Exception {
        Host.start();
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Graph g = d.subgraph("G", 40, 30, 300, 250);
        a = g.node("A", 20, 20, 60, 30);
        b = g.node("B", 200, 180, 60, 30);
        g.link(a, b);
        viewer = Host.openViewer(new Parts(), d, null);
        stack = viewer.getEditDomain().getCommandStack();
    }

    @After
    public void close() {
        viewer.getControl().getShell().dispose();
    }

    private Rectangle bounds() {
        IFigure f = ((GraphicalEditPart) viewer.getEditPartRegistry().get(a)).getFigure();
        Rectangle r = f.getBounds().getCopy();
        f.translateToAbsolute(r);
        return r;
    }

    /** Sends a mouse event to the active tool; buttons held are in the state mask. */
    private void mouse(int type, Point p, int dx, int dy) {
        Event e = new Event();
        e.widget = viewer.getControl();
        e.x = p.x + dx;
        e.y = p.y + dy;
        e.button = type == SWT.MouseMove ? 0 : 1;
        e.stateMask = type == SWT.MouseDown ? 0 : SWT.BUTTON1;
        MouseEvent me = new MouseEvent(e);
        Tool tool = viewer.getEditDomain().getActiveTool();
        if (type == SWT.MouseDown) {
            tool.mouseDown(me, viewer);
        } else if (type == SWT.MouseMove) {
            tool.mouseDrag(me, viewer);
        } else {
            tool.mouseUp(me, viewer);
        }
        Host.flush();
    }

    private void click(Point p) {
        mouse(SWT.MouseDown, p, 0, 0);
        mouse(SWT.MouseUp, p, 0, 0);
    }

    @Test
    public void liveDragMovesTheFigureDuringTheDragAndLeavesOneUndoEntry() {
        Rectangle r = bounds();
        Point p = r.getTopLeft().translate(6, 6);
        mouse(SWT.MouseDown, p, 0, 0);
        mouse(SWT.MouseMove, p, 20, 10);
        assertEquals("moved during the drag", r.getTranslated(20, 10), bounds());
        mouse(SWT.MouseMove, p, 40, -10);
        mouse(SWT.MouseUp, p, 40, -10);

        assertEquals(r.getTranslated(40, -10), bounds());
        assertEquals(new Rectangle(60, 10, 60, 30), a.bounds);
        assertSame(stack, viewer.getEditDomain().getCommandStack());
        assertEquals(1, stack.getCommands().length);
        assertEquals(GraphLayoutMessages.MoveCommandLabel, stack.getUndoCommand().getLabel());
        stack.undo();
        assertEquals(new Rectangle(20, 20, 60, 30), a.bounds);
        assertEquals(r, bounds());
        stack.redo();
        assertEquals(new Rectangle(60, 10, 60, 30), a.bounds);
    }

    @Test
    public void liveResizeResizesTheFigureDuringTheDragAndLeavesOneUndoEntry() {
        Rectangle r = bounds();
        click(r.getTopLeft().translate(6, 6));
        Point corner = r.getBottomRight();
        assertNotNull("the selected node shows its handles", viewer.findHandleAt(corner));
        mouse(SWT.MouseDown, corner, 0, 0);
        mouse(SWT.MouseMove, corner, 20, 10);
        assertEquals("resized during the drag", r.getResized(20, 10), bounds());
        mouse(SWT.MouseMove, corner, 30, 20);
        mouse(SWT.MouseUp, corner, 30, 20);

        assertEquals(new Rectangle(20, 20, 90, 50), a.bounds);
        assertSame(stack, viewer.getEditDomain().getCommandStack());
        assertEquals(1, stack.getCommands().length);
        assertEquals(GraphLayoutMessages.ResizeCommandLabel, stack.getUndoCommand().getLabel());
        stack.undo();
        assertEquals(new Rectangle(20, 20, 60, 30), a.bounds);
        assertEquals(r, bounds());
    }

    /** The listeners of the editor's command stack (GEF gives no other way to count them). */
    private int listeners() throws Exception {
        Field listeners = CommandStack.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(stack)).size();
    }

    @Test
    public void liveToolRules() throws Exception {
        int listening = listeners();
        // a click moves nothing and leaves nothing to undo
        Rectangle r = bounds();
        click(r.getTopLeft().translate(6, 6));
        assertSame(stack, viewer.getEditDomain().getCommandStack());
        assertEquals(0, stack.getCommands().length);

        // two nodes selected: both move, still one entry
        viewer.appendSelection((GraphicalEditPart) viewer.getEditPartRegistry().get(b));
        Point p = r.getTopLeft().translate(6, 6);
        mouse(SWT.MouseDown, p, 0, 0);
        mouse(SWT.MouseMove, p, 10, 0);
        mouse(SWT.MouseMove, p, 20, 10);
        mouse(SWT.MouseUp, p, 20, 10);
        assertEquals(new Rectangle(40, 30, 60, 30), a.bounds);
        assertEquals(new Rectangle(220, 190, 60, 30), b.bounds);
        assertEquals(1, stack.getCommands().length);
        viewer.deselectAll();

        // zoomed: the node follows the mouse at the zoom, from the top-left handle too
        ((ScalableFreeformRootEditPart) viewer.getRootEditPart()).getZoomManager().setZoom(2);
        ((FigureCanvas) viewer.getControl()).scrollTo(0, 0);
        Host.flush();
        p = bounds().getTopLeft().translate(12, 12);
        mouse(SWT.MouseDown, p, 0, 0);
        for (int i = 1; i <= 4; i++) {
            mouse(SWT.MouseMove, p, 10 * i, 5 * i);
        }
        mouse(SWT.MouseUp, p, 40, 20);
        assertEquals(new Rectangle(60, 40, 60, 30), a.bounds);
        Point corner = bounds().getTopLeft();
        mouse(SWT.MouseDown, corner, 0, 0);
        for (int i = 1; i <= 4; i++) {
            mouse(SWT.MouseMove, corner, -10 * i, -6 * i);
        }
        mouse(SWT.MouseUp, corner, -40, -24);
        assertEquals(new Rectangle(40, 28, 80, 42), a.bounds);

        // each gesture is its own entry
        assertEquals(3, stack.getCommands().length);
        stack.undo();
        assertEquals(new Rectangle(60, 40, 60, 30), a.bounds);
        // and the trackers of the gestures no longer listen to the editor's stack
        assertEquals(listening, listeners());
    }
}
