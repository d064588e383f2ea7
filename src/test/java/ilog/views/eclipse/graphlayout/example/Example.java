package ilog.views.eclipse.graphlayout.example;

import ilog.views.eclipse.graphlayout.AbstractGraphModel;
import ilog.views.eclipse.graphlayout.commands.PerformLayoutCommand;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.eclipse.graphlayout.source.LayoutSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * The caller's example: builds a small diagram, shows it, lays it out with the layouts named
 * on the command line and prints where everything went.
 * <p>
 * Arguments: a graph layout (<code>grid</code>, <code>bus</code>, <code>tree</code>,
 * <code>hierarchical</code>), <code>link=</code> one of these as link layout,
 * <code>label=annealing</code> or <code>label=random</code>, <code>type=N</code> to run one
 * layout only (-1 all, 0 graph, 1 link, 2 label), <code>nested</code> for a diagram with two
 * subgraphs (laid out by a recursive layout source, or by the tree or hierarchical layout
 * itself with <code>recursive</code>), <code>child</code> to lay out the first subgraph only
 * through its own source, <code>undo</code> to undo the layout and print again, and
 * <code>exit</code> to exit after printing.
 * <p>
 * Routing and editing: <code>router=orthogonal</code> for the orthogonal router (the bendpoint
 * router by default); <code>anchors=free</code> or <code>anchors=clipping</code> for free or
 * clipping anchors (chopbox anchors by default; with clipping the nodes are ellipses and
 * diamonds), <code>pin=(X,Y)</code> to pin the source end of every link at that terminal of a
 * free or clipping anchor; <code>busnode</code> adds a bus node that the last two top-level
 * nodes link to; <code>relative</code> gives each link a bendpoint relative to its ends;
 * <code>move=NODE,DX,DY</code> and <code>resize=NODE,DW,DH</code> drag a node or its
 * bottom-right handle with the mouse (the events the window system sends to the viewer's
 * control) after the layout, then print again with the last undo entry.
 */
public final class Example {

    private static final List<String> GRAPH_LAYOUTS = Arrays.asList("grid", "bus", "tree", "hierarchical");

    private Example() {
    }

    public static void main(String[] args) {
        try {
            run(args);
        } catch (Throwable e) {
            // the framework's threads would keep the program alive
            e.printStackTrace();
            System.exit(1);
        }
    }

    static void run(String[] args) throws Exception {
        List<String> a = Arrays.asList(args);
        Host.start();
        boolean nested = a.contains("nested");
        boolean recursiveMode = a.contains("recursive");
        Model.Graph model = nested ? nestedDiagram() : treeDiagram();
        Parts parts = new Parts();
        for (String arg : args) {
            if (arg.startsWith("router=")) {
                parts.router = arg.substring(7);
            } else if (arg.startsWith("anchors=")) {
                parts.anchors = arg.substring(8);
            }
        }
        edit(model, a, "clipping".equals(parts.anchors), new boolean[] { false });
        GraphicalViewer viewer = Host.openViewer(parts, model, null);
        Parts.DiagramPart diagram = (Parts.DiagramPart) viewer.getContents();

        List<LayoutSource> sources = diagram.createLayoutSources(nested && !recursiveMode);
        int type = -1;
        for (LayoutSource source : sources) {
            for (String arg : args) {
                if (arg.startsWith("link=")) {
                    source.setLinkLayout(graphLayout(arg.substring(5), false));
                } else if (arg.startsWith("label=")) {
                    source.setLabelLayout(labelLayout(arg.substring(6)));
                } else if (arg.startsWith("type=")) {
                    type = Integer.parseInt(arg.substring(5));
                } else if (GRAPH_LAYOUTS.contains(arg)) {
                    source.setGraphLayout(graphLayout(arg, recursiveMode && source == sources.get(0)));
                }
            }
        }
        sources.get(0).initialize();
        // with child, the first subgraph's source (laid out through the top-level container)
        LayoutSource target = a.contains("child") && sources.size() > 1 ? sources.get(1) : sources.get(0);
        viewer.getEditDomain().getCommandStack().execute(new PerformLayoutCommand(target, type));
        Host.flush();
        print(diagram);
        if (a.contains("undo")) {
            viewer.getEditDomain().getCommandStack().undo();
            Host.flush();
            System.out.println("after undo:");
            print(diagram);
        }
        for (String arg : args) {
            if (arg.startsWith("move=") || arg.startsWith("resize=")) {
                String[] v = arg.substring(arg.indexOf('=') + 1).split(",");
                GraphicalEditPart node = (GraphicalEditPart) viewer.getEditPartRegistry().get(find(model, v[0]));
                drag(viewer, node, arg.startsWith("resize="), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
                print(diagram);
                CommandStack stack = viewer.getEditDomain().getCommandStack();
                System.out.println("undo entries: " + stack.getCommands().length + ", last: "
                        + (stack.canUndo() ? stack.getUndoCommand().getLabel() : "none"));
            }
        }

        if (a.contains("exit")) {
            System.exit(0);
        }
        Shell shell = viewer.getControl().getShell();
        Display display = shell.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        System.exit(0);
    }

    /** A tree of five nodes, each with a label, and four links with a label each. */
    static Model.Graph treeDiagram() {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Node r = d.node("R", 300, 20, 60, 30);
        Model.Node x = d.node("A", 40, 200, 60, 30);
        Model.Node y = d.node("B", 380, 260, 60, 30);
        Model.Node z = d.node("C", 150, 90, 60, 30);
        Model.Node w = d.node("D", 20, 330, 60, 30);
        d.link(r, x);
        d.link(r, y);
        d.link(x, z);
        d.link(x, w);
        return d;
    }

    /** Two subgraphs with nodes and links inside, and a link between them. */
    static Model.Graph nestedDiagram() {
        Model.Graph d = new Model.Graph("diagram", 0, 0, 0, 0);
        Model.Graph g1 = d.subgraph("G1", 20, 20, 220, 200);
        Model.Node a = g1.node("A", 10, 10, 50, 25);
        Model.Node b = g1.node("B", 120, 60, 50, 25);
        Model.Node c = g1.node("C", 20, 120, 50, 25);
        g1.link(a, b);
        g1.link(a, c);
        Model.Graph g2 = d.subgraph("G2", 300, 120, 220, 200);
        Model.Node e = g2.node("E", 100, 10, 50, 25);
        Model.Node f = g2.node("F", 10, 120, 50, 25);
        g2.link(e, f);
        d.link(b, e);
        return d;
    }

    /**
     * Applies the routing and editing arguments to the model: node shapes for clipping anchors,
     * pinned source ends, a bus node, relative bendpoints.
     */
    static void edit(Model.Graph graph, List<String> args, boolean shapes, boolean[] diamond) {
        List<Model.Node> nodes = new ArrayList<Model.Node>();
        for (Model.Box box : graph.children) {
            if (box instanceof Model.Graph) {
                edit((Model.Graph) box, args, shapes, diamond);
            } else if (box instanceof Model.Node && shapes) {
                ((Model.Node) box).shape = diamond[0] ? "diamond" : "ellipse";
                diamond[0] = !diamond[0];
            }
            if (box instanceof Model.Node) {
                nodes.add((Model.Node) box);
                for (Model.Link link : ((Model.Node) box).out) {
                    for (String arg : args) {
                        if (arg.startsWith("pin=")) {
                            link.sourceTerminal = arg.substring(4);
                        }
                    }
                    if (args.contains("relative")) {
                        link.relative.add(new double[] { 0.5, 0, -40, 0, -40 });
                    }
                }
            }
        }
        if (graph.name.equals("diagram") && args.contains("busnode") && nodes.size() >= 2) {
            Model.Node bus = graph.node("BUS", 20, 440, 400, 8);
            bus.shape = "bus";
            graph.link(nodes.get(nodes.size() - 2), bus);
            graph.link(nodes.get(nodes.size() - 1), bus);
        }
    }

    /** The node of the given name, in the graph or its subgraphs. */
    static Model.Node find(Model.Graph graph, String name) {
        for (Model.Box box : graph.children) {
            Model.Node found = box instanceof Model.Graph ? find((Model.Graph) box, name) : null;
            if (found == null && box instanceof Model.Node && box.name.equals(name)) {
                found = (Model.Node) box;
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Drags the node (or, to resize, first selects it and then drags its bottom-right handle)
     * by the given amount with the mouse, in steps: the mouse events go to the viewer's control
     * as the window system would send them.
     */
    static void drag(GraphicalViewer viewer, GraphicalEditPart node, boolean resize, int dx, int dy) {
        Rectangle r = node.getFigure().getBounds().getCopy();
        node.getFigure().translateToAbsolute(r);
        // near the top-left corner, away from the links that may cross the node, if that is on
        // the node (not on a diamond), else at its center
        int x = r.x + 6;
        int y = r.y + Math.min(6, r.height / 2);
        if (viewer.findObjectAt(new org.eclipse.draw2d.geometry.Point(x, y)) != node) {
            x = r.getCenter().x;
            y = r.getCenter().y;
        }
        if (resize) {
            mouse(viewer, SWT.MouseDown, x, y, 0);
            mouse(viewer, SWT.MouseUp, x, y, SWT.BUTTON1);
            x = r.right();
            y = r.bottom();
        }
        mouse(viewer, SWT.MouseMove, x, y, 0);
        mouse(viewer, SWT.MouseDown, x, y, 0);
        for (int i = 1; i <= 4; i++) {
            mouse(viewer, SWT.MouseMove, x + dx * i / 4, y + dy * i / 4, SWT.BUTTON1);
        }
        mouse(viewer, SWT.MouseUp, x + dx, y + dy, SWT.BUTTON1);
    }

    private static void mouse(GraphicalViewer viewer, int type, int x, int y, int stateMask) {
        Event event = new Event();
        event.x = x;
        event.y = y;
        event.button = type == SWT.MouseMove ? 0 : 1;
        event.stateMask = stateMask;
        viewer.getControl().notifyListeners(type, event);
        Host.flush();
    }

    /** The graph layout of the given name, or <code>null</code>. */
    static IlvGraphLayout graphLayout(String name, boolean recursiveMode) {
        if ("grid".equals(name)) {
            return new IlvGridLayout();
        } else if ("bus".equals(name)) {
            return new IlvBusLayout();
        } else if ("tree".equals(name)) {
            IlvTreeLayout tree = new IlvTreeLayout();
            tree.setRecursiveLeafLayoutMode(recursiveMode);
            return tree;
        } else if ("hierarchical".equals(name)) {
            IlvHierarchicalLayout hierarchical = new IlvHierarchicalLayout();
            hierarchical.setRecursiveLayoutMode(recursiveMode);
            return hierarchical;
        }
        return null;
    }

    static IlvLabelLayout labelLayout(String name) {
        return "random".equals(name) ? new IlvRandomLabelLayout() : new IlvAnnealingLabelLayout();
    }

    /** Prints the nodes, then the links, then the labels, in top-level coordinates. */
    static void print(GraphicalEditPart diagram) {
        List<String> nodes = new ArrayList<String>();
        List<String> links = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        collect(diagram, nodes, links, labels);
        for (String line : nodes) {
            System.out.println(line);
        }
        for (String line : links) {
            System.out.println(line);
        }
        for (String line : labels) {
            System.out.println(line);
        }
    }

    private static void collect(GraphicalEditPart graph, List<String> nodes, List<String> links, List<String> labels) {
        for (Object o : graph.getChildren()) {
            GraphicalEditPart part = (GraphicalEditPart) o;
            PrecisionRectangle r = new PrecisionRectangle(AbstractGraphModel.getBounds(part.getFigure()));
            AbstractGraphModel.translateToTopLevel(part, r);
            String bounds = r.x + " " + r.y + " " + r.width + " " + r.height;
            if (part instanceof Parts.LabelPart) {
                labels.add("label " + part.getModel() + ": " + bounds);
                continue;
            }
            nodes.add((part instanceof Parts.SubgraphPart ? "subgraph " : "node ") + part.getModel() + ": " + bounds);
            for (Object c : part.getSourceConnections()) {
                GraphicalEditPart link = (GraphicalEditPart) c;
                PointList points = ((Connection) link.getFigure()).getPoints();
                StringBuilder line = new StringBuilder("link ").append(link.getModel()).append(':');
                for (int i = 0; i < points.size(); i++) {
                    line.append(' ').append(points.getPoint(i).x).append(',').append(points.getPoint(i).y);
                }
                links.add(line.toString());
            }
            if (part instanceof Parts.SubgraphPart) {
                collect(part, nodes, links, labels);
            }
        }
    }
}
