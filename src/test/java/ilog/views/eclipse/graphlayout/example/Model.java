package ilog.views.eclipse.graphlayout.example;

import ilog.views.eclipse.graphlayout.draw2d.PrecisionAbsoluteBendpoint;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The example's plain model: a graph holds nodes, subgraphs and labels; links join two nodes.
 * Edit parts read it and commands write it, then refresh their part at once.
 */
public final class Model {

    private Model() {
    }

    /** Something with a name and bounds in its graph's coordinates. */
    public static class Box {
        public final String name;
        public final Rectangle bounds;

        Box(String name, Rectangle bounds) {
            this.name = name;
            this.bounds = bounds;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A node, with its links and its label. */
    public static class Node extends Box {
        public final List<Link> out = new ArrayList<Link>();
        public final List<Link> in = new ArrayList<Link>();
        public Label label;
        /**
         * The figure: "box" (a label with a border), "ellipse", "diamond" (a polygon), or "bus"
         * (a horizontal polyline across the bounds, whose links end on it through bus anchors).
         */
        public String shape = "box";

        Node(String name, Rectangle bounds) {
            super(name, bounds);
        }
    }

    /** A graph: the diagram itself, or a subgraph (a node holding its own nodes and links). */
    public static class Graph extends Node {
        /** Nodes, subgraphs and labels, in the order they were added. */
        public final List<Box> children = new ArrayList<Box>();

        public Graph(String name, int x, int y, int w, int h) {
            super(name, new Rectangle(x, y, w, h));
        }

        /** Adds a node with a label of the same name below it. */
        public Node node(String name, int x, int y, int w, int h) {
            return add(new Node(name, new Rectangle(x, y, w, h)));
        }

        /** Adds a subgraph with a label of the same name. */
        public Graph subgraph(String name, int x, int y, int w, int h) {
            return add(new Graph(name, x, y, w, h));
        }

        private <N extends Node> N add(N node) {
            children.add(node);
            node.label = label(node.name + " label", node, node.bounds.x, node.bounds.bottom() + 2);
            return node;
        }

        /** Adds a link, and its label to this graph (the one holding both ends). */
        public Link link(Node source, Node target) {
            Link link = new Link(source.name + "-" + target.name, source, target);
            Rectangle s = source.bounds, t = target.bounds;
            link.label = label(link.name, link, (s.x + t.x) / 2, (s.y + t.y) / 2);
            return link;
        }

        private Label label(String text, Object owner, int x, int y) {
            Label label = new Label(text, owner, x, y);
            children.add(label);
            return label;
        }
    }

    /** A link; its bendpoints are in the coordinates of the graph holding both ends. */
    public static class Link {
        public final String name;
        public final Node source;
        public final Node target;
        public final List<PrecisionAbsoluteBendpoint> points = new ArrayList<PrecisionAbsoluteBendpoint>();
        /**
         * Bendpoints relative to the two ends, used while <code>points</code> is empty: each is
         * {weight, source dx, source dy, target dx, target dy} (see PrecisionRelativeBendpoint).
         */
        public final List<double[]> relative = new ArrayList<double[]>();
        /** Where free anchors pin the ends, as FreeAnchor terminal strings; "" for unpinned. */
        public String sourceTerminal = "";
        public String targetTerminal = "";
        public Label label;

        Link(String name, Node source, Node target) {
            this.name = name;
            this.source = source;
            this.target = target;
            source.out.add(this);
            target.in.add(this);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A label attached to a node or a link; its size follows its text. */
    public static class Label extends Box {
        public final Object owner;

        Label(String text, Object owner, int x, int y) {
            super(text, new Rectangle(x, y, -1, -1));
            this.owner = owner;
        }
    }
}
