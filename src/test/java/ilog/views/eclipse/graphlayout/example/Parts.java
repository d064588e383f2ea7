/*
 * Turns the example's Model into GEF edit parts and writes edits back to it through undoable
 * commands. The viewer asks this factory for a part per model object, and the router and anchors
 * fields are read later through options(), so they must be set before the viewer's contents are
 * set. Box-like parts place their figures by passing the model bounds as XY layout constraints.
 * Moves and resizes go through XYPolicy to BoundsCommand, and bendpoint updates go through
 * BendpointsPolicy to PointsCommand. Both commands change the model's own objects in place and
 * then refresh the part. The layout code reaches parts, label descriptors and layout sources
 * through getAdapter and the label and obstacle interfaces.
 */
package ilog.views.eclipse.graphlayout.example;

import ilog.views.eclipse.graphlayout.BendpointConnectionRouter;
import ilog.views.eclipse.graphlayout.BusAnchor;
import ilog.views.eclipse.graphlayout.FreeAnchor;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.OrthogonalRouter;
import ilog.views.eclipse.graphlayout.draw2d.PrecisionAbsoluteBendpoint;
import ilog.views.eclipse.graphlayout.draw2d.PrecisionRelativeBendpoint;
import ilog.views.eclipse.graphlayout.editpolicies.LiveResizableEditPolicy;
import ilog.views.eclipse.graphlayout.internal.ClippingAnchor;
import ilog.views.eclipse.graphlayout.labellayout.ILabelEditPart;
import ilog.views.eclipse.graphlayout.labellayout.IObstacleEditPart;
import ilog.views.eclipse.graphlayout.requests.RequestConstants;
import ilog.views.eclipse.graphlayout.requests.SetAllBendpointRequest;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;
import ilog.views.eclipse.graphlayout.source.LayoutSource;
import ilog.views.eclipse.graphlayout.tools.LiveDragEditPartTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Polygon;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * The caller's edit parts (diagram, subgraph, node, link, label), their policies and commands,
 * and the factory that makes the parts from the {@link Model}.
 */
public final class Parts implements EditPartFactory {

    /** The connection router of the diagram: "bendpoint" (the default) or "orthogonal". */
    public String router = "bendpoint";

    /** The link ends on nodes that are not buses: "chopbox" (the default), "free" or "clipping". */
    public String anchors = "chopbox";

    /** The options of the factory that made the given part (the defaults for another factory). */
    static Parts options(EditPart part) {
        // A part whose viewer uses another factory gets a fresh Parts, meaning the "bendpoint"
        // router and "chopbox" anchors.
        Object factory = part.getViewer().getEditPartFactory();
        return factory instanceof Parts ? (Parts) factory : new Parts();
    }

    public EditPart createEditPart(EditPart context, Object model) {
        EditPart part;
        // Graph is tested before Node because Graph extends Node; with the order swapped, every
        // subgraph and the diagram would become a plain NodePart.
        if (model instanceof Model.Graph) {
            // the viewer makes its contents with no context
            part = context == null || context instanceof RootEditPart ? new DiagramPart() : new SubgraphPart();
        } else if (model instanceof Model.Node) {
            part = new NodePart();
        } else if (model instanceof Model.Link) {
            part = new LinkPart();
        } else {
            // Anything that is not a graph, node or link is taken to be a Model.Label.
            part = new LabelPart();
        }
        part.setModel(model);
        return part;
    }

    /** The label parts of the given label models (those that have a part). */
    static Collection<ILabelEditPart> labels(EditPart part, Model.Label... labels) {
        Collection<ILabelEditPart> result = new ArrayList<ILabelEditPart>();
        for (Model.Label label : labels) {
            // Label parts are found through the viewer's registry, keyed by the model object, so a
            // label whose part has not been created yet is skipped.
            Object labelPart = part.getViewer().getEditPartRegistry().get(label);
            if (labelPart instanceof ILabelEditPart) {
                result.add((ILabelEditPart) labelPart);
            }
        }
        return result;
    }

    /** A part showing a box of the model at its bounds, in an XY layout. */
    abstract static class BoxPart extends AbstractGraphicalEditPart {
        /**
         * The shared model type of nodes, subgraphs and labels, whose bounds rectangle is mutated
         * in place by the commands.
         */
        Model.Box box() {
            return (Model.Box) getModel();
        }

        @Override
        protected void refreshVisuals() {
            Rectangle r = box().bounds;
            // A negative size marks a label sized by its text. The preferred size is written into
            // the model's own rectangle, so it is measured on the first refresh only. For example,
            // node A at (40, 200, 60, 30) gets the label "A label" at (40, 232, -1, -1), which
            // takes the figure's preferred width and height here.
            if (r.width < 0 || r.height < 0) {
                r.setSize(getFigure().getPreferredSize());
            }
            ((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), r.getCopy());
            // lay out the parent now, so that the figure has its new bounds at once
            IFigure parent = getFigure().getParent();
            // The parent is the diagram's FreeformLayer or a subgraph's XY figure; both lay out
            // children from the constraint just set.
            parent.getLayoutManager().layout(parent);
        }

        @Override
        public Object getAdapter(@SuppressWarnings("rawtypes") Class key) {
            // Lets the layout code ask a part for IObstacleEditPart, ILabelEditPart or its own
            // class and get the part itself; other keys go to GEF's default adapter lookup.
            return key.isInstance(this) ? this : super.getAdapter(key);
        }
    }

    /** Sets the bounds of a box, undoably, and refreshes its part. */
    static class BoundsCommand extends Command {
        private final GraphicalEditPart part;
        private final Rectangle before;
        private final Rectangle after;

        BoundsCommand(GraphicalEditPart part, Rectangle after) {
            super("Set bounds");
            this.part = part;
            // The old bounds are copied when the command is built, so it must be made before the
            // model changes; XYPolicy builds it from the request.
            this.before = ((Model.Box) part.getModel()).bounds.getCopy();
            this.after = after;
        }

        @Override
        public void execute() {
            set(after);
        }

        @Override
        public void undo() {
            set(before);
        }

        private void set(Rectangle r) {
            ((Model.Box) part.getModel()).bounds.setBounds(r);
            // refresh() runs refreshVisuals, which pushes the new bounds into the parent's layout,
            // so the figure moves at once on both execute and undo.
            part.refresh();
        }
    }

    /** Moves and resizes the children of a graph. */
    static class XYPolicy extends XYLayoutEditPolicy {
        @Override
        protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
            // The constraint is copied so the command does not share the rectangle the request
            // carries.
            return new BoundsCommand((GraphicalEditPart) child, new Rectangle((Rectangle) constraint));
        }

        @Override
        protected EditPolicy createChildEditPolicy(EditPart child) {
            // Labels can only be moved, because their size comes from their text; nodes and
            // subgraphs get live move and resize feedback.
            return child instanceof LabelPart ? new NonResizableEditPolicy() : new LiveResizableEditPolicy();
        }

        @Override
        protected Command getCreateCommand(CreateRequest request) {
            // No create command means creation requests are not executable in a graph.
            return null;
        }
    }

    /** The diagram: the top-level graph, holding the layout source. */
    public static class DiagramPart extends AbstractGraphicalEditPart implements IGrapherEditPart {
        /**
         * Stays null until createLayoutSources runs, and is returned by getAdapter for
         * ILayoutSource.
         */
        private LayoutSource source;

        public boolean isTopLevel() {
            return true;
        }

        /**
         * Creates the layout source of the diagram (undo on) and, when recursive, one child
         * source per subgraph. The diagram's source comes first.
         */
        public List<LayoutSource> createLayoutSources(boolean recursive) {
            List<LayoutSource> sources = new ArrayList<LayoutSource>();
            // Each call replaces the diagram's source. The third argument lets this source lay out
            // nested graphs when child sources are added below.
            source = new LayoutSource(this, true, recursive);
            sources.add(source);
            if (recursive) {
                addSubgraphSources(this, sources);
            }
            return sources;
        }

        private static void addSubgraphSources(EditPart graph, List<LayoutSource> sources) {
            // Walks the children depth-first, so a subgraph's source is followed by those of its
            // own subgraphs before its siblings; with two top-level subgraphs the list is diagram,
            // first subgraph, second subgraph.
            for (Object child : graph.getChildren()) {
                if (child instanceof SubgraphPart) {
                    SubgraphPart subgraph = (SubgraphPart) child;
                    // The source is stored on the subgraph part so that its getAdapter can hand it
                    // out.
                    subgraph.source = new LayoutSource(subgraph, true);
                    sources.add(subgraph.source);
                    addSubgraphSources(subgraph, sources);
                }
            }
        }

        @Override
        protected IFigure createFigure() {
            // A freeform layer lets the diagram grow in any direction, including negative
            // coordinates, inside the ScalableFreeformRootEditPart.
            FreeformLayer layer = new FreeformLayer();
            layer.setLayoutManager(new FreeformLayout());
            return layer;
        }

        @Override
        protected void createEditPolicies() {
            // The diagram's children are moved and resized through this policy, the same one used
            // by subgraphs.
            installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYPolicy());
        }

        @Override
        protected List<Model.Box> getModelChildren() {
            return ((Model.Graph) getModel()).children;
        }

        @Override
        public void addNotify() {
            // the router reads the bendpoints in the coordinates of the graph holding both ends
            ((ConnectionLayer) getLayer(LayerConstants.CONNECTION_LAYER)).setConnectionRouter(
                    "orthogonal".equals(options(this).router) ? new OrthogonalRouter(getViewer())
                            : new BendpointConnectionRouter(getViewer()));
            // The router is set before super.addNotify, because that call refreshes the children
            // and their links, which are then routed with it from the start.
            super.addNotify();
        }

        @Override
        public Object getAdapter(@SuppressWarnings("rawtypes") Class key) {
            if (key == ILayoutSource.class) {
                // Null until createLayoutSources has been called on this part.
                return source;
            }
            return key.isInstance(this) ? this : super.getAdapter(key);
        }
    }

    /**
     * A node: a box with a border and its name inside, an ellipse, a diamond or a bus, as its
     * model's shape says; moved and resized live.
     */
    public static class NodePart extends BoxPart implements NodeEditPart, IObstacleEditPart {
        Model.Node node() {
            return (Model.Node) getModel();
        }

        @Override
        protected IFigure createFigure() {
            // A Graph's shape is never read here, because SubgraphPart overrides createFigure.
            String shape = node().shape;
            if ("box".equals(shape)) {
                Label figure = new Label();
                figure.setBorder(new LineBorder(ColorConstants.darkBlue));
                figure.setOpaque(true);
                figure.setBackgroundColor(ColorConstants.lightBlue);
                return figure;
            }
            // Any shape other than box, ellipse or diamond, such as "bus", becomes a plain
            // Polyline, which is what anchor() casts for a bus.
            Shape figure = "ellipse".equals(shape) ? new Ellipse() : "diamond".equals(shape) ? new Polygon() : new Polyline();
            figure.setBackgroundColor(ColorConstants.lightBlue);
            if ("ellipse".equals(shape)) {
                // A StackLayout makes the name label fill the ellipse, so the text is centred in
                // it; the diamond and the bus show no name.
                figure.setLayoutManager(new StackLayout());
                figure.add(new Label(node().name));
            }
            return figure;
        }

        @Override
        protected void refreshVisuals() {
            if (getFigure() instanceof Label) {
                ((Label) getFigure()).setText(node().name);
            }
            // Polygon extends Polyline, so this branch covers both the diamond and the bus, and
            // the inner test tells them apart.
            if (getFigure() instanceof Polyline) {
                // a polyline's bounds are those of its points (the XY layout cannot move them):
                // a diamond in the node's bounds, or a bus across them as thick as they are high
                Rectangle r = node().bounds;
                PointList points = new PointList();
                if (getFigure() instanceof Polygon) {
                    // The corners are the edge midpoints, with 1 taken from right and bottom so
                    // they stay inside the bounds. At (300, 20, 60, 30) they are (330,20),
                    // (359,35), (330,49) and (300,35).
                    points.addPoint(r.x + r.width / 2, r.y);
                    points.addPoint(r.right() - 1, r.y + r.height / 2);
                    points.addPoint(r.x + r.width / 2, r.bottom() - 1);
                    points.addPoint(r.x, r.y + r.height / 2);
                } else {
                    ((Polyline) getFigure()).setLineWidth(r.height);
                    // The line is inset by half its width at each end. For BUS at (20, 440, 400,
                    // 8), the width is 8 and the points are (24,444) and (415,444), so the thick
                    // stroke covers the bounds.
                    points.addPoint(r.x + r.height / 2, r.y + r.height / 2);
                    points.addPoint(r.right() - 1 - r.height / 2, r.y + r.height / 2);
                }
                ((Polyline) getFigure()).setPoints(points);
                // the bounds follow the points; the anchors hear of the change as a move
                getFigure().getBounds();
                getFigure().translate(0, 0);
            }
            // Sets the XY constraint last, after the figure's text or points are up to date.
            super.refreshVisuals();
        }

        @Override
        protected void createEditPolicies() {
            // The live policy and the tracker below show the node, its links and labels moving
            // during the drag rather than as a ghost outline.
            installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new LiveResizableEditPolicy());
            installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new NodePolicy());
        }

        @Override
        public DragTracker getDragTracker(Request request) {
            return new LiveDragEditPartTracker(this);
        }

        /**
         * A bus anchor on a bus; otherwise a chopbox, free or clipping anchor as the factory's
         * options say, the latter two pinned where the terminal string says ("" for unpinned).
         */
        ConnectionAnchor anchor(String terminal) {
            if ("bus".equals(node().shape)) {
                // Bus nodes always get a bus anchor on their polyline, whatever the anchors option
                // says.
                return new BusAnchor((Polyline) getFigure());
            }
            String anchors = options(this).anchors;
            if ("chopbox".equals(anchors)) {
                // A chopbox anchor ignores the terminal string.
                return new ChopboxAnchor(getFigure());
            }
            FreeAnchor anchor = "clipping".equals(anchors) ? new ClippingAnchor(getFigure()) : new FreeAnchor(getFigure());
            // Free and clipping anchors are both set up here, because ClippingAnchor is used as a
            // FreeAnchor.
            anchor.setRelativeLocation(FreeAnchor.parseTerminalString(terminal));
            return anchor;
        }

        @Override
        protected List<Model.Link> getModelSourceConnections() {
            // GEF makes a link part from the source node's list; the target node finds the same
            // part through the shared Link object, even when the ends lie in different subgraphs.
            return node().out;
        }

        @Override
        protected List<Model.Link> getModelTargetConnections() {
            return node().in;
        }

        public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
            // The link's own terminal strings pin each end, while anchors asked for by a request
            // during creation or reconnection feedback are left unpinned.
            return anchor(((Model.Link) connection.getModel()).sourceTerminal);
        }

        public ConnectionAnchor getSourceConnectionAnchor(Request request) {
            return anchor("");
        }

        public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
            return anchor(((Model.Link) connection.getModel()).targetTerminal);
        }

        public ConnectionAnchor getTargetConnectionAnchor(Request request) {
            return anchor("");
        }

        public Collection<ILabelEditPart> getLabels() {
            return labels(this, node().label);
        }
    }

    /** Answers reconnections with a command that keeps the same node. */
    static class NodePolicy extends GraphicalNodeEditPolicy {
        @Override
        protected Command getReconnectSourceCommand(ReconnectRequest request) {
            // An executable command with no effect, so dragging an end off a link and back onto a
            // node is accepted and changes nothing in the model.
            return new Command("Reconnect source") { };
        }

        @Override
        protected Command getReconnectTargetCommand(ReconnectRequest request) {
            return new Command("Reconnect target") { };
        }

        @Override
        protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
            // Creating new links is not supported.
            return null;
        }

        @Override
        protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
            return null;
        }
    }

    /** A subgraph: a node holding its own nodes, links and labels, in its own coordinates. */
    public static class SubgraphPart extends NodePart implements IGrapherEditPart {
        /**
         * Set only when the diagram creates recursive sources; otherwise getAdapter returns null
         * for ILayoutSource.
         */
        private LayoutSource source;

        public boolean isTopLevel() {
            return false;
        }

        @Override
        protected IFigure createFigure() {
            // With local coordinates, children's bounds are relative to the subgraph's client
            // area, matching the model, where bounds are kept in each graph's own coordinates.
            Figure figure = new Figure() {
                @Override
                protected boolean useLocalCoordinates() {
                    return true;
                }
            };
            figure.setLayoutManager(new XYLayout());
            // The 2-pixel line plus the 8-pixel margin inset the client area by 10 on each side,
            // so a child at (10, 10) is drawn 20 pixels from the subgraph's corner.
            figure.setBorder(new CompoundBorder(new LineBorder(ColorConstants.darkGray, 2), new MarginBorder(8)));
            figure.setOpaque(true);
            figure.setBackgroundColor(ColorConstants.lightGray);
            return figure;
        }

        @Override
        protected void createEditPolicies() {
            // The inherited drag and node policies come first; the layout role added next lets the
            // subgraph move and resize its own children.
            super.createEditPolicies();
            installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYPolicy());
        }

        @Override
        protected List<Model.Box> getModelChildren() {
            // The same children list the diagram uses, so nodes, nested subgraphs and labels
            // become children of this part.
            return ((Model.Graph) getModel()).children;
        }

        @Override
        public Object getAdapter(@SuppressWarnings("rawtypes") Class key) {
            if (key == ILayoutSource.class) {
                return source;
            }
            return key.isInstance(this) ? this : super.getAdapter(key);
        }
    }

    /**
     * A link: a polyline through its bendpoints (absolute, or else relative to its ends), routed
     * by the project's bendpoint or orthogonal router.
     */
    public static class LinkPart extends AbstractConnectionEditPart implements IObstacleEditPart {
        Model.Link link() {
            return (Model.Link) getModel();
        }

        @Override
        protected IFigure createFigure() {
            // The arrowhead marks the target end.
            PolylineConnection connection = new PolylineConnection();
            connection.setTargetDecoration(new PolygonDecoration());
            return connection;
        }

        @Override
        protected void createEditPolicies() {
            installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
            installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new BendpointsPolicy());
        }

        @Override
        protected void refreshVisuals() {
            // Absolute bendpoints win. Relative ones are used only while the absolute list is
            // empty, so they come back when an undo restores an empty list.
            List<Object> constraint = new ArrayList<Object>(link().points);
            if (constraint.isEmpty()) {
                for (double[] r : link().relative) {
                    PrecisionRelativeBendpoint point = new PrecisionRelativeBendpoint(getViewer(), getConnectionFigure());
                    // With the relative option, each entry is {0.5, 0, -40, 0, -40}: a weight of
                    // 0.5, then offsets of (0,-40) from both ends. New bendpoints are built on
                    // every refresh from the connection figure, so they follow the ends.
                    point.setWeight((float) r[0]);
                    point.setRelativeDimensions(new PrecisionDimension(r[1], r[2]), new PrecisionDimension(r[3], r[4]));
                    constraint.add(point);
                }
            }
            // The router chosen in DiagramPart.addNotify reads this constraint when it routes the
            // connection.
            getConnectionFigure().setRoutingConstraint(constraint);
        }

        public Collection<ILabelEditPart> getLabels() {
            return labels(this, link().label);
        }

        @Override
        public Object getAdapter(@SuppressWarnings("rawtypes") Class key) {
            return key.isInstance(this) ? this : super.getAdapter(key);
        }
    }

    /** Answers REQ_SET_ALL_BENDPOINTS. */
    static class BendpointsPolicy extends GraphicalEditPolicy {
        @Override
        public Command getCommand(Request request) {
            // Only the request that replaces all bendpoints is answered; returning null leaves
            // every other request to the other policies.
            if (!RequestConstants.REQ_SET_ALL_BENDPOINTS.equals(request.getType())) {
                return null;
            }
            List<PrecisionAbsoluteBendpoint> points = new ArrayList<PrecisionAbsoluteBendpoint>();
            // Each point from the request becomes a new absolute bendpoint, kept in the model.
            for (PrecisionPoint p : ((SetAllBendpointRequest) request).getPoints()) {
                points.add(new PrecisionAbsoluteBendpoint(p));
            }
            // The host is always a LinkPart, since only LinkPart installs this policy.
            return new PointsCommand((LinkPart) getHost(), points);
        }
    }

    /** Sets all the bendpoints of a link, undoably, and refreshes its part. */
    static class PointsCommand extends Command {
        private final LinkPart part;
        /**
         * A deep copy of the model's points, taken when the command is built, so later edits of
         * those points do not change what undo restores.
         */
        private final List<PrecisionAbsoluteBendpoint> before = new ArrayList<PrecisionAbsoluteBendpoint>();
        private final List<PrecisionAbsoluteBendpoint> after;

        PointsCommand(LinkPart part, List<PrecisionAbsoluteBendpoint> after) {
            super("Set bendpoints");
            this.part = part;
            // The caller's list is kept as is, and BendpointsPolicy passes a list it has just
            // built.
            this.after = after;
            for (PrecisionAbsoluteBendpoint p : part.link().points) {
                before.add(new PrecisionAbsoluteBendpoint(p));
            }
        }

        @Override
        public void execute() {
            set(after);
        }

        @Override
        public void undo() {
            set(before);
        }

        private void set(List<PrecisionAbsoluteBendpoint> points) {
            // The model's list is final, so it is emptied and refilled in place rather than
            // replaced.
            part.link().points.clear();
            part.link().points.addAll(points);
            // refresh() rebuilds the routing constraint from the new points.
            part.refresh();
        }
    }

    /** A label of a node or a link; moved like a node by its graph's XY policy. */
    public static class LabelPart extends BoxPart implements ILabelEditPart {
        @Override
        protected IFigure createFigure() {
            return new Label();
        }

        @Override
        protected void refreshVisuals() {
            ((Label) getFigure()).setText(box().name);
            // The text is set first so that, for a label without a size, the preferred size
            // measured by BoxPart reflects it.
            super.refreshVisuals();
        }

        @Override
        protected void createEditPolicies() {
            // Labels can be dragged but not resized, here and through XYPolicy.
            installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new NonResizableEditPolicy());
        }

        public IObstacleEditPart getRelatedObstacle() {
            // The owner is a node, subgraph or link model, and each of those parts implements
            // IObstacleEditPart.
            return (IObstacleEditPart) getViewer().getEditPartRegistry().get(((Model.Label) getModel()).owner);
        }

        public IlvAnnealingLabelDescriptor createLabelDescriptor() {
            // Link labels get a polyline descriptor, placed along the link. Node and subgraph
            // labels get a point descriptor, placed around their owner.
            if (((Model.Label) getModel()).owner instanceof Model.Link) {
                return new IlvAnnealingPolylineLabelDescriptor(getRelatedObstacle());
            }
            return new IlvAnnealingPointLabelDescriptor(getRelatedObstacle());
        }
    }
}
