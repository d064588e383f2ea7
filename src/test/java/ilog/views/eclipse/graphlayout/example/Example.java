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
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.widgets.Display;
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
 * itself with <code>recursive</code>), and <code>exit</code> to exit after printing.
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
        GraphicalViewer viewer = Host.openViewer(new Parts(), nested ? nestedDiagram() : treeDiagram(), null);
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
        viewer.getEditDomain().getCommandStack().execute(new PerformLayoutCommand(sources.get(0), type));
        Host.flush();
        print(diagram);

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
