package ilog.views.eclipse.graphlayout.example;

import ilog.views.eclipse.graphlayout.BendpointConnectionRouter;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.draw2d.PrecisionAbsoluteBendpoint;
import ilog.views.eclipse.graphlayout.labellayout.ILabelEditPart;
import ilog.views.eclipse.graphlayout.labellayout.IObstacleEditPart;
import ilog.views.eclipse.graphlayout.requests.RequestConstants;
import ilog.views.eclipse.graphlayout.requests.SetAllBendpointRequest;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;
import ilog.views.eclipse.graphlayout.source.LayoutSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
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
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * The caller's edit parts (diagram, subgraph, node, link, label), their policies and commands,
 * and the factory that makes the parts from the {@link Model}.
 */
public final class Parts implements EditPartFactory {

    public EditPart createEditPart(EditPart context, Object model) {
        EditPart part;
        if (model instanceof Model.Graph) {
            // the viewer makes its contents with no context
            part = context == null || context instanceof RootEditPart ? new DiagramPart() : new SubgraphPart();
        } else if (model instanceof Model.Node) {
            part = new NodePart();
        } else if (model instanceof Model.Link) {
            part = new LinkPart();
        } else {
            part = new LabelPart();
        }
        part.setModel(model);
        return part;
    }

    /** The label parts of the given label models (those that have a part). */
    static Collection<ILabelEditPart> labels(EditPart part, Model.Label... labels) {
        Collection<ILabelEditPart> result = new ArrayList<ILabelEditPart>();
        for (Model.Label label : labels) {
            Object labelPart = part.getViewer().getEditPartRegistry().get(label);
            if (labelPart instanceof ILabelEditPart) {
                result.add((ILabelEditPart) labelPart);
            }
        }
        return result;
    }

    /** A part showing a box of the model at its bounds, in an XY layout. */
    abstract static class BoxPart extends AbstractGraphicalEditPart {
        Model.Box box() {
            return (Model.Box) getModel();
        }

        @Override
        protected void refreshVisuals() {
            Rectangle r = box().bounds;
            if (r.width < 0 || r.height < 0) {
                r.setSize(getFigure().getPreferredSize());
            }
            ((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), r.getCopy());
            // lay out the parent now, so that the figure has its new bounds at once
            IFigure parent = getFigure().getParent();
            parent.getLayoutManager().layout(parent);
        }

        @Override
        public Object getAdapter(@SuppressWarnings("rawtypes") Class key) {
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
            part.refresh();
        }
    }

    /** Moves and resizes the children of a graph. */
    static class XYPolicy extends XYLayoutEditPolicy {
        @Override
        protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
            return new BoundsCommand((GraphicalEditPart) child, new Rectangle((Rectangle) constraint));
        }

        @Override
        protected EditPolicy createChildEditPolicy(EditPart child) {
            return child instanceof LabelPart ? new NonResizableEditPolicy() : new ResizableEditPolicy();
        }

        @Override
        protected Command getCreateCommand(CreateRequest request) {
            return null;
        }
    }

    /** The diagram: the top-level graph, holding the layout source. */
    public static class DiagramPart extends AbstractGraphicalEditPart implements IGrapherEditPart {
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
            source = new LayoutSource(this, true, recursive);
            sources.add(source);
            if (recursive) {
                addSubgraphSources(this, sources);
            }
            return sources;
        }

        private static void addSubgraphSources(EditPart graph, List<LayoutSource> sources) {
            for (Object child : graph.getChildren()) {
                if (child instanceof SubgraphPart) {
                    SubgraphPart subgraph = (SubgraphPart) child;
                    subgraph.source = new LayoutSource(subgraph, true);
                    sources.add(subgraph.source);
                    addSubgraphSources(subgraph, sources);
                }
            }
        }

        @Override
        protected IFigure createFigure() {
            FreeformLayer layer = new FreeformLayer();
            layer.setLayoutManager(new FreeformLayout());
            return layer;
        }

        @Override
        protected void createEditPolicies() {
            installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYPolicy());
        }

        @Override
        protected List<Model.Box> getModelChildren() {
            return ((Model.Graph) getModel()).children;
        }

        @Override
        public void addNotify() {
            // the router reads the bendpoints in the coordinates of the graph holding both ends
            ((ConnectionLayer) getLayer(LayerConstants.CONNECTION_LAYER))
                    .setConnectionRouter(new BendpointConnectionRouter(getViewer()));
            super.addNotify();
        }

        @Override
        public Object getAdapter(@SuppressWarnings("rawtypes") Class key) {
            if (key == ILayoutSource.class) {
                return source;
            }
            return key.isInstance(this) ? this : super.getAdapter(key);
        }
    }

    /** A node: a box with a border, its name inside. */
    public static class NodePart extends BoxPart implements NodeEditPart, IObstacleEditPart {
        Model.Node node() {
            return (Model.Node) getModel();
        }

        @Override
        protected IFigure createFigure() {
            Label figure = new Label();
            figure.setBorder(new LineBorder(ColorConstants.darkBlue));
            figure.setOpaque(true);
            figure.setBackgroundColor(ColorConstants.lightBlue);
            return figure;
        }

        @Override
        protected void refreshVisuals() {
            if (getFigure() instanceof Label) {
                ((Label) getFigure()).setText(node().name);
            }
            super.refreshVisuals();
        }

        @Override
        protected void createEditPolicies() {
            installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new ResizableEditPolicy());
            installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new NodePolicy());
        }

        @Override
        protected List<Model.Link> getModelSourceConnections() {
            return node().out;
        }

        @Override
        protected List<Model.Link> getModelTargetConnections() {
            return node().in;
        }

        public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
            return new ChopboxAnchor(getFigure());
        }

        public ConnectionAnchor getSourceConnectionAnchor(Request request) {
            return new ChopboxAnchor(getFigure());
        }

        public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
            return new ChopboxAnchor(getFigure());
        }

        public ConnectionAnchor getTargetConnectionAnchor(Request request) {
            return new ChopboxAnchor(getFigure());
        }

        public Collection<ILabelEditPart> getLabels() {
            return labels(this, node().label);
        }
    }

    /** Answers reconnections with a command that keeps the same node. */
    static class NodePolicy extends GraphicalNodeEditPolicy {
        @Override
        protected Command getReconnectSourceCommand(ReconnectRequest request) {
            return new Command("Reconnect source") { };
        }

        @Override
        protected Command getReconnectTargetCommand(ReconnectRequest request) {
            return new Command("Reconnect target") { };
        }

        @Override
        protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
            return null;
        }

        @Override
        protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
            return null;
        }
    }

    /** A subgraph: a node holding its own nodes, links and labels, in its own coordinates. */
    public static class SubgraphPart extends NodePart implements IGrapherEditPart {
        private LayoutSource source;

        public boolean isTopLevel() {
            return false;
        }

        @Override
        protected IFigure createFigure() {
            Figure figure = new Figure() {
                @Override
                protected boolean useLocalCoordinates() {
                    return true;
                }
            };
            figure.setLayoutManager(new XYLayout());
            figure.setBorder(new CompoundBorder(new LineBorder(ColorConstants.darkGray, 2), new MarginBorder(8)));
            figure.setOpaque(true);
            figure.setBackgroundColor(ColorConstants.lightGray);
            return figure;
        }

        @Override
        protected void createEditPolicies() {
            super.createEditPolicies();
            installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYPolicy());
        }

        @Override
        protected List<Model.Box> getModelChildren() {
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

    /** A link: a polyline through its bendpoints, routed by the project's bendpoint router. */
    public static class LinkPart extends AbstractConnectionEditPart implements IObstacleEditPart {
        Model.Link link() {
            return (Model.Link) getModel();
        }

        @Override
        protected IFigure createFigure() {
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
            getConnectionFigure().setRoutingConstraint(new ArrayList<Object>(link().points));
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
            if (!RequestConstants.REQ_SET_ALL_BENDPOINTS.equals(request.getType())) {
                return null;
            }
            List<PrecisionAbsoluteBendpoint> points = new ArrayList<PrecisionAbsoluteBendpoint>();
            for (PrecisionPoint p : ((SetAllBendpointRequest) request).getPoints()) {
                points.add(new PrecisionAbsoluteBendpoint(p));
            }
            return new PointsCommand((LinkPart) getHost(), points);
        }
    }

    /** Sets all the bendpoints of a link, undoably, and refreshes its part. */
    static class PointsCommand extends Command {
        private final LinkPart part;
        private final List<PrecisionAbsoluteBendpoint> before = new ArrayList<PrecisionAbsoluteBendpoint>();
        private final List<PrecisionAbsoluteBendpoint> after;

        PointsCommand(LinkPart part, List<PrecisionAbsoluteBendpoint> after) {
            super("Set bendpoints");
            this.part = part;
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
            part.link().points.clear();
            part.link().points.addAll(points);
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
            super.refreshVisuals();
        }

        @Override
        protected void createEditPolicies() {
            installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new NonResizableEditPolicy());
        }

        public IObstacleEditPart getRelatedObstacle() {
            return (IObstacleEditPart) getViewer().getEditPartRegistry().get(((Model.Label) getModel()).owner);
        }

        public IlvAnnealingLabelDescriptor createLabelDescriptor() {
            if (((Model.Label) getModel()).owner instanceof Model.Link) {
                return new IlvAnnealingPolylineLabelDescriptor(getRelatedObstacle());
            }
            return new IlvAnnealingPointLabelDescriptor(getRelatedObstacle());
        }
    }
}
