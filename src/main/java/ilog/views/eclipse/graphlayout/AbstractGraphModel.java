package ilog.views.eclipse.graphlayout;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.internal.GraphMode;
import ilog.views.eclipse.graphlayout.internal.LayoutUtil;
import ilog.views.eclipse.graphlayout.internal.SubgraphCorrection;
import ilog.views.eclipse.graphlayout.requests.SetAllBendpointRequest;
import ilog.views.eclipse.graphlayout.runtime.GraphModelEvent;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvFixedPoint;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LayoutListener;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract implementation of IlvGraphModel based on GEF edit parts.
 * This class can be used as a convenient superclass for IlvGraphModel
 * implementations.
 * Subclasses are responsible for completing the implementation by
 * implementing all abstract methods.
 */
public abstract class AbstractGraphModel
extends IlvGraphModel {

	/**
	 * These flags are evaluated once at class load. Each needs plugin debugging on and its option
	 * equal to "true", in any case.
	 */
	public static final boolean DEBUG_MOVENODE = 
		GraphLayoutPlugin.getDefault().isDebugging() && "true".equalsIgnoreCase(Platform.getDebugOption("ilog.views.eclipse.graphlayout/debug/moveNode")); //$NON-NLS-1$ //$NON-NLS-2$
	public static final boolean DEBUG_RESHAPELINK = 
		GraphLayoutPlugin.getDefault().isDebugging() && "true".equalsIgnoreCase(Platform.getDebugOption("ilog.views.eclipse.graphlayout/debug/reshapeLink")); //$NON-NLS-1$ //$NON-NLS-2$
	
	private IGrapherEditPart contents;
	private IGraphModelEventBroker eventBroker;
	private GraphMode mode = GraphMode.VIEW_MODE;
	
	/**
	 * Scratch objects are shared by every instance and every thread. A value placed in one must be
	 * consumed before another method that uses the same object runs.
	 */
	private static final PrecisionPoint A_POINT = new PrecisionPoint();
	private static final PrecisionPoint A_POINT2 = new PrecisionPoint();
	/**
	 * This scratch rectangle is shared with subclasses on the same terms.
	 */
	protected static final PrecisionRectangle A_RECTANGLE =
		new PrecisionRectangle();
	
	/**
	 * Key prefix to use when a node is being removed but before such 
	 * removal is processed by the property change listener.
	 * 
	 * @see #getNodes()
	 */
	protected static final String REMOVING_NODE =
		"ilog.views.eclipse.graphlayout.removingNode"; //$NON-NLS-1$
	
	/**
	 * Number of nested layouts currently running on this model.
	 * While a nested layout is running, move events are only fired for
	 * nodes that have children.
	 */
	protected int numberOfNestedLayouts = 0;

	/**
	 * Constructor for AbstractGraphModel
	 * @param contents the contents the model
	 */
	public AbstractGraphModel(IGrapherEditPart contents) {
		// contents must be set before activateEventBroker, which registers on it. That call runs
		// during construction, so overrides run before subclass fields are initialised. Calling
		// setEventBroker later does not re-register.
		this.contents = contents;
		setEventBroker( createEventBroker() );
		activateEventBroker();
		LayoutUtil.install();
	}
	
	/**
	 * The event broker to use between nodes and this model.
	 * Initially, this method will return an instance of {@link EventBroker} but
	 * subclasses can replace the event broker with their own using the
	 * {@link #setEventBroker(IGraphModelEventBroker)} method.
	 * @return the node event broker
	 */
	protected IGraphModelEventBroker createEventBroker() {
		return new EventBroker();
	}
	
	/**
	 * Sets the event broker to use between nodes and this model.
	 * @param eventBroker the node event broker
	 */
	protected void setEventBroker(IGraphModelEventBroker eventBroker) {
		this.eventBroker = eventBroker;
	}
	
	/**
	 * @return the event broker being used
	 */
	protected final IGraphModelEventBroker getEventBroker() {
		return eventBroker;
	}
	/**
	 * Activates the broker between this grapher and all nodes.
	 * <p>
	 * <B>Note:</B> Classes overriding this method should always call this
	 * <b>super</b> method for this to work properly.
	 * 
	 * @see #createEventBroker()
	 * @see #setEventBroker(IGraphModelEventBroker)
	 * @see EventBroker
	 */
	@SuppressWarnings("unchecked")
	protected void activateEventBroker() {
		// The cast requires the broker to be an EventBroker or a subclass, otherwise a
		// ClassCastException is thrown.
		EventBroker eventBroker = (EventBroker)getEventBroker();
		
		// notification about nodes/links added and removed
		getContents().addEditPartListener(eventBroker);
		
		contents.getFigure().addLayoutListener(eventBroker);
		
		// connect existing nodes/links to the model.
		for (GraphicalEditPart node : (List<GraphicalEditPart>)(List)contents.getChildren()) {
			// notification about positions change
			node.getFigure().addFigureListener(eventBroker);
		}
	}

	/**
	 * Deactivates event broker between this grapher and all nodes.
	 * @see #createEventBroker()
	 * @see #setEventBroker(IGraphModelEventBroker)
	 * @see EventBroker
	 */
	@SuppressWarnings("unchecked")
	protected void deactivateEventBroker() {
		final IGrapherEditPart contents = getContents();
		// After contents is gone, there is nothing to detach.
		if (contents != null) {
			EventBroker eventBroker = (EventBroker)getEventBroker();
			
			//disconnect from contents nodes/links.
			for (GraphicalEditPart node : (List<GraphicalEditPart>)(List)getContents().getChildren()) {
				node.getFigure().removeFigureListener(eventBroker);
			}
			
			getContents().removeEditPartListener(eventBroker);
			getContents().getFigure().removeLayoutListener(eventBroker);
		}
	}
	
	/**
	 * @return the grapher EditPart whose contents this model represents
	 */
	public IGrapherEditPart getContents() {
		return contents;
	}
	
	/**
	 * @see IlvGraphModel#boundingBox(Object)
	 */
	@Override
	public IlvRect boundingBox(Object nodeOrLink) {
		if (nodeOrLink instanceof ConnectionEditPart) {
			return this.boundingBoxOfLink(nodeOrLink);
		}
		return this.boundingBoxOfNode(nodeOrLink);
	}

	protected IlvRect boundingBoxOfNode(Object node) {
		GraphicalEditPart editPart = (GraphicalEditPart)node;
		Rectangle bounds = getBounds(editPart.getFigure());
		A_RECTANGLE.preciseX = bounds.x;
		A_RECTANGLE.preciseY = bounds.y;
		A_RECTANGLE.preciseWidth = bounds.width;
		A_RECTANGLE.preciseHeight = bounds.height;
		A_RECTANGLE.updateInts();
		
		//translate the bounding box into the top-level coordinate system
		translateToTopLevel(editPart, A_RECTANGLE);
		// The result is built from the integer fields, so fractional parts are dropped.
		return new IlvRect(A_RECTANGLE.x, A_RECTANGLE.y, A_RECTANGLE.width, A_RECTANGLE.height); 
	}

	private IlvRect boundingBoxOfLink(Object link) {
		float linkWidth = getLinkWidth(link);
		IlvPoint[] linkPoints = getLinkPoints(link);
		IlvRect boundingBox = new IlvRect(linkPoints[0].x,
				linkPoints[0].y, 0f, 0f);
		// Each link point is widened into a square of side linkWidth centred on it. For example,
		// width 2 at (10,10) adds (9,9,2,2). getLinkPoints always returns at least two points, so
		// index 0 exists.
		IlvRect linkPointRect = new IlvRect(0f, 0f, linkWidth, linkWidth);
		for (int i = 0; i < linkPoints.length; i++) {
			linkPointRect.x = linkPoints[i].x - 0.5f * linkWidth;
			linkPointRect.y = linkPoints[i].y - 0.5f * linkWidth;
			boundingBox.add(linkPointRect);
		}
		return boundingBox;
	}

	/**
	 * @see IlvGraphModel#getFrom(Object)
	 */
	@Override
	public Object getFrom(Object linkO) {
		ConnectionEditPart link = (ConnectionEditPart)linkO;
		// This is null for a link detached at its source.
		return link.getSource();
	}

	/**
	 * @see IlvGraphModel#getInterGraphLinks()
	 */
	@Override
	public Enumeration<ConnectionEditPart> getInterGraphLinks() {
		GraphicalEditPart grapher = getContents();
		return getInterGraphLinks(grapher);
	}
	
	/**
	 * Returns the "inter-graph" links of the GraphModel belonging to the given grapher.
	 * <p>
	 * An "inter-graph" link is by definition a link which is not shown by the
	 * grapher to which it belongs. A link is "inter-graph" when:
	 * <ul>
	 *  <li>it is connected at both ends (the source and the target of a link are
	 * instances of {@link NodeEditPart}).</li>
	 *  <li>the source of the link and the target of the link do not belong to the same grapher.</li>
	 *  <li>the lowest common ancestor of the source and the target of the link is the grapher on which
	 * <code>getInterGraphLinks()</code> is called. The returned list contains all "inter-graph" links
	 * belonging to the grapher on which <code>getInterGraphLinks()</code> is called.
	 * </ul>
	 * @param grapher the grapher to get its inter-graph links
	 * @return the inter-graph links of the GraphModel belonging to the given grapher.
	 * @see IlvGraphModel#getLinkPoints(Object)
	 * @see #getTopLevelGrapher(EditPart)
	 */
	public static Enumeration<ConnectionEditPart> getInterGraphLinks(GraphicalEditPart grapher) {
		Layer connectionLayer = (Layer)getLayer(grapher, LayerConstants.CONNECTION_LAYER);
		Vector<ConnectionEditPart> v = new Vector<ConnectionEditPart>();
		List children = connectionLayer.getChildren();
		Map visualPartMap = grapher.getViewer().getVisualPartMap();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (!(element instanceof Connection))
				continue;
			ConnectionEditPart child = (ConnectionEditPart)visualPartMap.get(element);
			if (!isInterGraphLinkInternal(child))
				continue;
			// Only links whose ends meet exactly at this grapher are returned. Links owned by an
			// outer or inner grapher are excluded.
			if (getLowestCommonAncestor((GraphicalEditPart)child.getSource(),(GraphicalEditPart)child.getTarget()) != grapher)
				continue;
			v.add(child);
		}
		return v.elements();
	}
	
	/**
	 * @param link the link EditPart
	 * @return true if the link is bound to two nodes which are contained
	 * in different grapher EditParts.
	 * @see #isInterGraphLink(Object)
	 */
	private static boolean isInterGraphLinkInternal(Object link) {
		ConnectionEditPart mLink = (ConnectionEditPart)link;
		// the connection may be detached from its source or target
		if (!isConnected(mLink))
			return false;		
		// Ends under the same parent make an ordinary link. A detached link is never inter-graph.
		if (mLink.getSource().getParent() == mLink.getTarget().getParent()) {
			return false;
		}
		return true;
	}
	/**
	 * @see IlvGraphModel#getLinkPoints(Object)
	 */
	@Override
	public IlvPoint[] getLinkPoints(Object linkO) {
		ConnectionEditPart link = (ConnectionEditPart)linkO;
		Connection conn = (Connection)link.getFigure();
		@SuppressWarnings("unchecked")
		List<Bendpoint> list = (List<Bendpoint>)conn.getRoutingConstraint();
		if (list == null) {
			list = Collections.emptyList();
		}
		// The result holds both end points plus every bendpoint. For example, 3 bendpoints give 5
		// points, with the bendpoints at indices 1 to 3.
		IlvPoint[] points = new IlvPoint[list.size()+2];
		ConnectionAnchor sourceAnchor = conn.getSourceAnchor();
		ConnectionAnchor targetAnchor = conn.getTargetAnchor();
		GraphicalEditPart source;
		GraphicalEditPart target;
	
		// A bus anchor has no fixed reference. The source end is computed against the bus point
		// nearest to the source's reference point. The target end below is handled the same way in
		// reverse.
		if ((targetAnchor instanceof BusAnchor)) {
			A_POINT.setLocation(sourceAnchor.getLocation(targetAnchor.getLocation(
			sourceAnchor.getReferencePoint())));
		} else if (list.isEmpty()){
			A_POINT.setLocation(sourceAnchor.getLocation(targetAnchor.getReferencePoint()));
		} else {
			// take into account the case there is at least one bendpoint route constraint
			A_POINT2.setLocation(list.get(0).getLocation());
			bendpointToAbsolute(link, A_POINT2);
			A_POINT.setLocation(sourceAnchor.getLocation(A_POINT2));
		}
        	
		// The absolute anchor location goes back to the owner's coordinates, then up to top-level
		// coordinates through the source part.
		conn.getSourceAnchor().getOwner().translateToRelative(A_POINT);
		source = (GraphicalEditPart)link.getSource();
		translateToTopLevel(source, A_POINT);
		A_POINT.updateInts();
		points[0] = new IlvPoint(A_POINT.x,A_POINT.y);
		

		if ((sourceAnchor instanceof BusAnchor)) {
			A_POINT.setLocation(targetAnchor.getLocation(sourceAnchor.getLocation(
			targetAnchor.getReferencePoint())));
		} else if (list.isEmpty()){
			A_POINT.setLocation(targetAnchor.getLocation(sourceAnchor.getReferencePoint()));
		} else {
			int size = list.size();
			A_POINT2.setLocation(list.get(size-1).getLocation());
			bendpointToAbsolute(link, A_POINT2);
			A_POINT.setLocation(targetAnchor.getLocation(A_POINT2));
		}
        	
		conn.getTargetAnchor().getOwner().translateToRelative(A_POINT);
		target = (GraphicalEditPart)link.getTarget();
		translateToTopLevel(target, A_POINT);
		A_POINT.updateInts();
		points[points.length - 1] = new IlvPoint(A_POINT.x,A_POINT.y);
		int i=1;
		Iterator<Bendpoint> iter = list.iterator();
		while (iter.hasNext()) {
			Bendpoint bp = iter.next();
			A_POINT.setLocation(bp.getLocation());
			// Bendpoints live in the link's coordinate system, so they are translated through the
			// link rather than through an end node.
			translateToTopLevel(link, A_POINT);
			A_POINT.updateInts();
			points[i++] = new IlvPoint(A_POINT.x,A_POINT.y);
		}
		return points;
	}

	/**
	 * Translates a bendpoint of the link, given in the coordinates of the grapher that holds both
	 * of its ends, to absolute coordinates, as the bendpoint router does.
	 */
	private static void bendpointToAbsolute(ConnectionEditPart link, Translatable p) {
		IFigure holder = ((GraphicalEditPart) getLowestCommonAncestor(link.getSource(), link.getTarget())).getFigure();
		holder.translateToParent(p);
		holder.translateToAbsolute(p);
	}

	/**
	 * Returns the points of the link without translating them into the
	 * top-level coordinate system.
	 * @param linkO the link
	 * @return the untranslated link points
	 * @see IlvGraphModel#getLinkPoints(Object)
	 */
	public IlvPoint[] getLinkPointsRaw(Object linkO) {
		ConnectionEditPart link = (ConnectionEditPart)linkO;
		Connection conn = (Connection)link.getFigure();
		@SuppressWarnings("unchecked")
		List<Bendpoint> list = (List<Bendpoint>)conn.getRoutingConstraint();
		if (list == null) {
			list = Collections.emptyList();
		}
		IlvPoint[] points = new IlvPoint[list.size()+2];
		ConnectionAnchor sourceAnchor = conn.getSourceAnchor();
		ConnectionAnchor targetAnchor = conn.getTargetAnchor();
	
		if ((targetAnchor instanceof BusAnchor)) {
			A_POINT.setLocation(sourceAnchor.getLocation(targetAnchor.getLocation(
			sourceAnchor.getReferencePoint())));
		} else if (list.isEmpty()){
			A_POINT.setLocation(sourceAnchor.getLocation(targetAnchor.getReferencePoint()));
		} else {
			A_POINT2.setLocation(list.get(0).getLocation());
			bendpointToAbsolute(link, A_POINT2);
			A_POINT.setLocation(sourceAnchor.getLocation(A_POINT2));
		}
        	
		// End points are left as absolute anchor locations. Bendpoints are left in
		// routing-constraint coordinates, and precise values are kept where available.
		points[0] = new IlvPoint((float)A_POINT.preciseX, (float)A_POINT.preciseY);
		

		if ((sourceAnchor instanceof BusAnchor)) {
			A_POINT.setLocation(targetAnchor.getLocation(sourceAnchor.getLocation(
			targetAnchor.getReferencePoint())));
		} else if (list.isEmpty()){
			A_POINT.setLocation(targetAnchor.getLocation(sourceAnchor.getReferencePoint()));
		} else {
			int size = list.size();
			A_POINT2.setLocation(list.get(size-1).getLocation());
			bendpointToAbsolute(link, A_POINT2);
			A_POINT.setLocation(targetAnchor.getLocation(A_POINT2));
		}

		points[points.length - 1] = new IlvPoint((float)A_POINT.preciseX, (float)A_POINT.preciseY); 
		int i=1;
		Iterator<Bendpoint> iter = list.iterator();
		while (iter.hasNext()) {
			Bendpoint bp = iter.next();
			Point p = bp.getLocation();
			if (p instanceof PrecisionPoint) {
				PrecisionPoint pp = (PrecisionPoint)p;
				points[i++] = new IlvPoint((float)pp.preciseX, (float)pp.preciseY);	
			} else {
				points[i++] = new IlvPoint(p.x, p.y); 
			}
		}
		return points;
	}

	/**
		 * @see IlvGraphModel#getLinkPointsCount(Object)
	 */
	@Override
	public int getLinkPointsCount(Object linkO) {
		ConnectionEditPart link = (ConnectionEditPart)linkO;
		Connection conn = (Connection)link.getFigure();
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>)conn.getRoutingConstraint();
		// no routing constraint: only the two end points
		if (list == null) {
			// This count always matches the length of the array from getLinkPoints.
			return 2;
		}
		return list.size() + 2;
	}

	/**
	 * @see IlvGraphModel#getLinks()
	 */
	@Override
	public Enumeration<ConnectionEditPart> getLinks() {
		Vector<ConnectionEditPart> v = new Vector<ConnectionEditPart>();
		// Only source connections are scanned, so each link appears once. Detached links and
		// inter-graph links are excluded.
		for (Object child : getContents().getChildren()) {
			GraphicalEditPart node = (GraphicalEditPart)child;
			for (Object e : node.getSourceConnections()) {
				ConnectionEditPart mLink = (ConnectionEditPart)e;
				if (isConnected(mLink)) {
					if (!isInterGraphLink(mLink)) 
						v.add(mLink);
				}
			}
		}
		return v.elements();
	}

	/**
	 * @see IlvGraphModel#getLinkWidth(Object)
	 */
	@Override
	public float getLinkWidth(Object linkO) {
		ConnectionEditPart link = (ConnectionEditPart)linkO;
		Polyline conn = (Polyline)link.getFigure();
		return conn.getLineWidth();
	}
	
	/**
	 * @param link the link to check whether it is connected to both source and target
	 * @return {@code true} if the link parts are both connected
	 * @see NodeEditPart
	 * @see GraphicalEditPart#getSourceConnections()
	 * @see GraphicalEditPart#getTargetConnections()
	 */
	protected static boolean isConnected(final ConnectionEditPart link) {
		// A link detached at either end counts as not connected.
		if (link.getSource() == null || link.getTarget() == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns the links attached to the children of the given grapher EditPart,
	 * both as source and as target connections, that are not inter-graph links.
	 * @param graph the grapher EditPart to get its links
	 * @return the links belonging to the given grapher
	 */
	public static Enumeration<ConnectionEditPart> getLinks(GraphicalEditPart graph) {
		Vector<ConnectionEditPart> v = new Vector<ConnectionEditPart>();
		for ( Object n : graph.getChildren()) {
			// A link between two children is added once from each end, so it appears twice.
			// Detached links pass the filter.
			for ( Object conn : ((NodeEditPart)n).getSourceConnections()) {
				if (!isInterGraphLinkInternal(conn))
					v.add((ConnectionEditPart)conn);
			}
			for ( Object conn : ((NodeEditPart)n).getTargetConnections()) {
				if (!isInterGraphLinkInternal(conn))
					v.add((ConnectionEditPart)conn);
			}
		}
		return v.elements();
	}
	
	/**
	 * @see IlvGraphModel#getLinksFrom(Object)
	 */
	@Override
	public Enumeration<ConnectionEditPart> getLinksFrom(Object nodeO) {
		GraphicalEditPart node = (GraphicalEditPart)nodeO;
		Vector<ConnectionEditPart> v = new Vector<ConnectionEditPart>();
		for ( Object link : node.getSourceConnections()) {
			if (isConnected((ConnectionEditPart)link))
				if (!isInterGraphLink(link))
					v.add((ConnectionEditPart)link);
		}
		return v.elements();
	}
	
	/**
	 * @see IlvGraphModel#getLinksTo(Object)
	 */
	@Override
	public Enumeration<ConnectionEditPart> getLinksTo(Object nodeO) {
		GraphicalEditPart node = (GraphicalEditPart)nodeO;
		Vector<ConnectionEditPart> v = new Vector<ConnectionEditPart>();
		for ( Object link : node.getTargetConnections()) {
			if (isConnected((ConnectionEditPart)link))
				if (!isInterGraphLink(link))
					v.add((ConnectionEditPart)link);
		}
		return v.elements();
	}
	
	/**
	 * @see IlvGraphModel#getNodes()
	 */
	@Override
	public Enumeration<GraphicalEditPart> getNodes() {
		Vector<GraphicalEditPart> v = new Vector<GraphicalEditPart>();
		for ( Object child : getContents().getChildren()) {
			// A node is skipped while its removal is being announced, which is marked by the
			// viewer property set in removingChild.
			if (child instanceof NodeEditPart 
					&& ((EditPart)child).getViewer().getProperty(REMOVING_NODE + Integer.toString(child.hashCode())) == null) {
				v.add((NodeEditPart)child);
			}
		}
		return v.elements();
	}

	/**
	 * Gets the parent model. For a subgraph, this method returns the model of
	 * the containing grapher.
	 * For a top-level grapher, <code>null</code> is returned.
	 * 
	 * @return the parent model of this model
	 */
	@Override
	public IlvGraphModel getParentModel() {
		IlvGraphModel graphModel = getRootModel();
		// No root model, or this being the root, means there is no parent.
		if (graphModel == null || graphModel == this)
			return null;
		EditPart parent = contents.getParent();
		// the grapher has no parent
        if (parent == null)
            return null;       
           
		AbstractGraphModel root = (AbstractGraphModel)graphModel;

		// The parent model is looked up through the root, which resolves the model of any grapher
		// part.
		if (root.getContents() == parent) {
			return root;
		} else {
			return root.getGraphModel(parent);
		}
	}
	
	/**
	 * @see IlvGraphModel#getSubgraphs()
	 */
	@Override
	public Enumeration<GraphicalEditPart> getSubgraphs() {
		Vector<GraphicalEditPart> v = new Vector<GraphicalEditPart>();
		for (Object child : getContents().getChildren()) {
			if (isSubgraph(child)) {
			    v.add((GraphicalEditPart)child);
			}
		}
		return v.elements();
	}
	
	/**
	 * @see IlvGraphModel#getTo(Object)
	 */
	@Override
	public Object getTo(Object linkO) {
		ConnectionEditPart link = (ConnectionEditPart)linkO;
		// This is null for a link detached at its target.
		return link.getTarget();
	}
	
	/**
	 * This method returns true if the specified link is an inter-graph link.
	 * 
	 * An "inter-graph" link is by definition a link which is not shown by the
	 * grapher to which it belongs. A link is "inter-graph" when:
	 * <ul>
	 *  <li>it is connected at both ends (the source and the target of a link are
	 * instances of {@link NodeEditPart}).</li>
	 *  <li>the source of the link and the target of the link do not belong to the same grapher.
	 * </ul>
	 * @param link The link to test.
	 * @return true if the specified link is an inter-grapher link, false otherwise.
	 */
	@Override
	public boolean isInterGraphLink(Object link) {
		ConnectionEditPart mLink = (ConnectionEditPart)link;
		if (!isConnected(mLink))
			return false;
		if (mLink.getSource().getParent() == mLink.getTarget().getParent()) {
			return false;
		}
		return true;
	}
	
	/**
	 * @see IlvGraphModel#isLink(Object)
	 */
	@Override
	public boolean isLink(Object nodeOrLink) {
		if (!(nodeOrLink instanceof ConnectionEditPart))
			return false;
		return !isInterGraphLink(nodeOrLink);
	}

	/**
	 * @see IlvGraphModel#isNode(Object)
	 */
	@Override
	public boolean isNode(Object edit) {
		return edit instanceof NodeEditPart;
	}

	/**
	 * @see IlvGraphModel#isSubgraph(Object)
	 */
	@Override
	public boolean isSubgraph(Object nodeO) {
		IGrapherEditPart grapherEP = getGrapherEditPart(nodeO);
		// A part counts as a subgraph when it adapts to a grapher that is not top-level.
		if (grapherEP == null || grapherEP.isTopLevel()) {
			return false;
		}
		return true;
	}
	
	
	private static IGrapherEditPart getGrapherEditPart (final Object input) {
		if ( input instanceof IAdaptable) {
			return (IGrapherEditPart) ((IAdaptable)input).getAdapter(IGrapherEditPart.class);
		}
		return null;
	}
	/**
	 * Returns <code>true</code> if <code>input</code> is the top-level grapher.
	 * 
	 * @param input the potential grapher EditPart
	 * @return <code>true</code> if <code>input</code> is the top-level grapher.
	 * @see #getTopLevelGrapher(EditPart)
	 */
	public static boolean isTopLevelGrapher(EditPart input) {
		IGrapherEditPart grapherEP = getGrapherEditPart(input);
		if (grapherEP == null || !grapherEP.isTopLevel()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the top-level grapher to which the given EditPart belongs.
	 * @param nodeOrLinkPart the EditPart to get its grapher
	 * @return the top-level grapher to which the given EditPart belongs.
	 * @see #isTopLevelGrapher(EditPart)
	 */
	public static IGrapherEditPart getTopLevelGrapher(EditPart nodeOrLinkPart) {
		EditPart edit = nodeOrLinkPart;
		// An ancestor that is a top-level grapher must exist. A link jumps to the grapher holding
		// both its ends instead of to a parent.
		while (!isTopLevelGrapher(edit)) {
			if (edit instanceof ConnectionEditPart) {
				ConnectionEditPart link = (ConnectionEditPart)edit;
				edit = (GraphicalEditPart)getLowestCommonAncestor(link.getSource(), link.getTarget());
			} else {
				edit = edit.getParent();
			}
		}
		return (IGrapherEditPart)edit;
	}
	
	/**
	 * @see IlvGraphModel#moveNode(Object, float, float, boolean)
	 */
	@Override
	public void moveNode(Object node, float x, float y, boolean adjustOutsideSuperGraph) {
		if (DEBUG_MOVENODE) {
			System.err.println("moveNode " + node.hashCode() + " to " + x + " " + y); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		if (this.isSubgraph(node)) {
			if (DEBUG_MOVENODE) {
				System.err.println ("before moveNode " + node.hashCode() + " at " + boundingBox(node)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			debugPrintSubgraph("  ", node, (AbstractGraphModel)getGraphModel(node)); //$NON-NLS-1$
		}
		ChangeBoundsRequest req = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		req.setConstrainedMove(true);

		GraphicalEditPart part = (GraphicalEditPart)node;
		IFigure folder = part.getFigure();
		
		// boundingBox fills the shared A_RECTANGLE too, so it is read before A_RECTANGLE is set.
		IlvRect boundsBeforeMove = null;
		if (isSubgraph(node) && !folder.isCoordinateSystem()) {
			boundsBeforeMove = boundingBox(node);
		}
		A_RECTANGLE.preciseX = folder.getBounds().x;
		A_RECTANGLE.preciseY = folder.getBounds().y;
		A_RECTANGLE.preciseWidth = folder.getBounds().width;
		A_RECTANGLE.preciseHeight = folder.getBounds().height;
		A_RECTANGLE.updateInts();
		// use a PrecisionRectangle and a PrecisionPoint to prevent the approximation to ints.
		folder.translateToAbsolute(A_RECTANGLE);
		
		// The target (x, y) is in top-level coordinates. It is brought into the same absolute
		// space as A_RECTANGLE, and the delta is the difference. For example, a figure at absolute
		// (100,50) moved to a target that maps to (130,40) gives a delta of (30,-10).
		A_POINT.preciseX = x;
		A_POINT.preciseY = y;
		A_POINT.updateInts();
		translateFromTopLevel(part, A_POINT);
		folder.translateToAbsolute(A_POINT);
		PrecisionPoint displacement = new PrecisionPoint(
				A_POINT.preciseX - A_RECTANGLE.preciseX,
				A_POINT.preciseY - A_RECTANGLE.preciseY);
		
		req.setLocation(new PrecisionPoint(A_RECTANGLE.preciseX, A_RECTANGLE.preciseY));
		req.setMoveDelta(displacement);
		executeRequest(part, req);

		// For a subgraph whose figure is not a coordinate system, the shift is measured on the
		// bounding box before and after the command. That is what the move actually did, and the
		// same amount is then applied to the bendpoints inside. boundsBeforeMove must be taken
		// before executeRequest.
		if (isSubgraph(node) && !folder.isCoordinateSystem()) {
			IlvRect boundsAfterMove = boundingBox(node);
			((AbstractGraphModel)this.getGraphModel(node)).shiftAllLinksBy(part,
					boundsAfterMove.x - boundsBeforeMove.x,
					boundsAfterMove.y - boundsBeforeMove.y, true);
		}
		
		if (DEBUG_MOVENODE) {
			System.err.println ("after moveNode " + node.hashCode() + " at " + boundingBox(node)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (this.isSubgraph(node)) {
			debugPrintSubgraph("  ", node, (AbstractGraphModel)getGraphModel(node)); //$NON-NLS-1$
		}
	}

	/**
	 * Shifts the bendpoints of all links and inter-graph links of this model
	 * by the given amount, expressed in the top-level coordinate system.
	 * @param grapher the grapher EditPart of this model
	 * @param horizontal the horizontal shift
	 * @param vertical the vertical shift
	 * @param walkDown whether subgraphs that are not coordinate systems are shifted too
	 */
	public void shiftAllLinksBy(GraphicalEditPart grapher, float horizontal, float vertical, boolean walkDown) {
		// transform two points: one at (0,0) (called t0) and one at (horizontal, vertical) (called t1)
		// so that the difference can be computed subsequently to move the line by the proper amount.
		PrecisionPoint t0 = new PrecisionPoint(0,0);
		PrecisionPoint t1 = new PrecisionPoint(horizontal,vertical);
		translateFromTopLevel(grapher,t0);
		translateFromTopLevel(grapher,t1);
		PrecisionPoint delta = new PrecisionPoint(t1.preciseX - t0.preciseX, t1.preciseY - t0.preciseY);
		
		Enumeration<ConnectionEditPart> e = getLinks();
		while (e.hasMoreElements()) {
			ConnectionEditPart link = e.nextElement();
			Connection conn = (Connection)link.getFigure();
			@SuppressWarnings("unchecked")
			List<Bendpoint> points = (List<Bendpoint>)conn.getRoutingConstraint();
			if (points == null) {
				continue;
			}
			for (Bendpoint p : points) {
				Point point = p.getLocation();
				// modify the location of the bendpoint instead of recreating a new one.
	            point.performTranslate(delta.x, delta.y);
			}
			// The same list is set again so the connection picks up the bendpoints that were
			// changed in place.
			conn.setRoutingConstraint(points);
		}

		e = getInterGraphLinks();
		while (e.hasMoreElements()) {
			ConnectionEditPart link = e.nextElement();
			Connection conn = (Connection)link.getFigure();
			@SuppressWarnings("unchecked")
			List<Bendpoint> list = (List<Bendpoint>)conn.getRoutingConstraint();
			if (list == null) {
				continue;
			}
			for (Bendpoint p : list) {
				Point point = p.getLocation();
				// modify the location of the bendpoint instead of recreating a new one.
	            point.performTranslate(delta.x, delta.y);
			}
			conn.setRoutingConstraint(list);
		}
		
		// The recursion passes the top-level amounts unchanged, because each level converts them
		// for its own grapher. Subgraphs whose figure is a coordinate system are skipped.
		if (walkDown) {
			Enumeration<GraphicalEditPart> subgraphs = getSubgraphs();
			while (subgraphs.hasMoreElements()) {
				Object subgraph = subgraphs.nextElement();
				GraphicalEditPart part = (GraphicalEditPart)subgraph;
				IFigure folder = part.getFigure();
				if (!folder.isCoordinateSystem()) {
					AbstractGraphModel gm = (AbstractGraphModel)getGraphModel(subgraph);
					gm.shiftAllLinksBy(part, horizontal, vertical, true);
				}
			}
		}
	}
	
	/**
	 * @see IlvGraphModel#reshapeLink(Object, IlvPoint, IlvPoint[], int, int,
	 *      IlvPoint, boolean)
	 */
	@Override
	public void reshapeLink(Object linkO, IlvPoint fromP,
			IlvPoint[] points, int start, int count,
			IlvPoint toP, boolean adjustOutsideSubgraph) {
		if (DEBUG_RESHAPELINK)
			System.err.print("Reshape link " + linkO.hashCode() + " "); //$NON-NLS-1$ //$NON-NLS-2$

		if (DEBUG_RESHAPELINK) {
			System.err.print("Before: " + fromP); //$NON-NLS-1$
			debugPrintPoints(points, start, count);
			System.err.println(" | "+toP); //$NON-NLS-1$
		}
		ConnectionEditPart link = (ConnectionEditPart)linkO;
		Connection conn = (Connection)link.getFigure();
		// An IlvFixedPoint end is not reconnected. A null end is reconnected without a location,
		// and only when the connection point check is enabled.
		if (!(fromP instanceof IlvFixedPoint)) {
			ReconnectRequest reconnect = new ReconnectRequest(RequestConstants.REQ_RECONNECT_SOURCE);
			reconnect.setConnectionEditPart(link);
			reconnect.setTargetEditPart(link.getSource());
			if (fromP != null)
				reconnect.setLocation(getReferencePoint(fromP.x, fromP.y,
						conn.getSourceAnchor()));
			if (fromP != null || isConnectionPointCheckEnabled())
				executeRequest(link.getSource(), reconnect);
		}
		if (!(toP instanceof IlvFixedPoint)) {	
			ReconnectRequest reconnect = new ReconnectRequest(RequestConstants.REQ_RECONNECT_TARGET);
			reconnect.setConnectionEditPart(link);
			reconnect.setTargetEditPart(link.getTarget());
			if (toP != null)
				reconnect.setLocation(getReferencePoint(toP.x, toP.y,
						conn.getTargetAnchor()));
			if (toP != null || isConnectionPointCheckEnabled())
				executeRequest(link.getTarget(), reconnect);
		}
		List<PrecisionPoint> gefPoints = new ArrayList<PrecisionPoint>();
		Vector<Object> pv;
		// Only points[start] up to points[start + count - 1] become bendpoints, each converted
		// from top-level into link coordinates.
		for (int i = 0; i < count; i++) {
			IlvPoint p = points[start + i];
			PrecisionPoint transPoint = new PrecisionPoint(p.x,p.y);
			translateFromTopLevel(link, transPoint);
            gefPoints.add(transPoint);                        
		}
		
		Request request = null;
		// Reference points travel with the request only when both ends are given. Otherwise only
		// the bendpoints are set.
		if (fromP != null && toP != null) {
			pv = new Vector<Object>();
			// the reference points are specified in the set all bendpoints request.
			PrecisionPoint transPoint = new PrecisionPoint(fromP.x,fromP.y);
			translateFromTopLevel(link, transPoint);
            pv.addElement(transPoint);
			transPoint = new PrecisionPoint(toP.x,toP.y);
			translateFromTopLevel(link, transPoint);
            pv.addElement(transPoint);
			request = createSetAllBendpointRequest(link, gefPoints, (PrecisionPoint)pv.get(0), (PrecisionPoint)pv.get(1));
		} else {
    		request = createSetAllBendpointRequest(link, gefPoints);
		}
		executeRequest(link, request);
		if (DEBUG_RESHAPELINK) {
			System.err.println("After reshape FG=" + conn.hashCode()); //$NON-NLS-1$
			debugPrintLinkPoints(linkO);
		} 
	}
	
	/**
	 * Creates the {@link SetAllBendpointRequest request}  of the <code>link</code>.
	 * @param link the link EditPart
	 * @param gefPoints the points of the link bendpoints
	 * @param sourceReferencePoint the source reference point
	 * @param targetReferencePoint the target reference point
	 * @return the {@link SetAllBendpointRequest request} of the <code>link</code>.
	 */
	protected  Request createSetAllBendpointRequest (final ConnectionEditPart link, final List<PrecisionPoint> gefPoints,
												    final PrecisionPoint sourceReferencePoint,
												    final PrecisionPoint targetReferencePoint) {
		return new SetAllBendpointRequest("Set All Bendpoints", gefPoints,sourceReferencePoint, targetReferencePoint); //$NON-NLS-1$
	}
	
	/**
	 * Creates the {@link SetAllBendpointRequest request}  of the <code>link</code>.
	 * @param link the link EditPart
	 * @param gefPoints the points of the link bendpoints
	 * @return the {@link SetAllBendpointRequest request} of the <code>link</code>.
	 */
	protected  Request createSetAllBendpointRequest (final ConnectionEditPart link, final List<PrecisionPoint> gefPoints) {
		return new SetAllBendpointRequest("Set All Bendpoints", gefPoints); //$NON-NLS-1$
 	}
	
	/**
	 * Compute the reference Point that the point <x,y> maps to in the
	 * connection anchor <code>ca</code>, if any.
	 * 
	 * @param x x-value
	 * @param y y-value
	 * @param ca The connection anchor to compute the reference point in.
	 * @return Point <x,y> mapped on its reference
	 */
	private PrecisionPoint getReferencePoint(float x, float y, ConnectionAnchor ca) {

	    // The returned object is the shared A_POINT. Its value is overwritten by any later use of
	    // A_POINT, so a caller that keeps it must copy it first.
	    A_POINT.preciseX = x;
	    A_POINT.preciseY = y;
		A_POINT.updateInts();
		
	    IFigure fig = ca.getOwner();
        GraphicalEditPart edit = getEditPartFromFigure(getContents().getViewer(), fig);
		translateFromTopLevel(edit, A_POINT);
		// In constraint mode, the point is converted only from top-level coordinates into the
		// owner's coordinates, then made absolute.
		if (getGraphMode() == GraphMode.CONSTRAINT_MODE) {
			ca.getOwner().translateToAbsolute(A_POINT);
			return A_POINT;
		} else {
            Rectangle bounds = getBounds(edit.getFigure());
			double deltaX;
			double deltaY;
			double width;
			double height;
			// manage precise rectangles.
			if (bounds instanceof PrecisionRectangle) {
				PrecisionRectangle preciseBounds = (PrecisionRectangle)bounds;
				// Outside constraint mode, the point's relative offset inside the layout bounds is
				// reapplied to the figure's actual location. For example, with constraint origin
				// (100,50), figure origin (110,60) and point (120,70), the result is (130,80)
				// before conversion to absolute. A zero width or height gives a non-finite
				// coordinate.
				deltaX = (A_POINT.preciseX - preciseBounds.preciseX) / preciseBounds.preciseWidth;
				deltaY = (A_POINT.preciseY - preciseBounds.preciseY) / preciseBounds.preciseHeight; 
				width = preciseBounds.preciseWidth;
				height = preciseBounds.preciseHeight; 
			} else {
				deltaX = (A_POINT.preciseX - bounds.x) / bounds.width;
				deltaY = (A_POINT.preciseY - bounds.y) / bounds.height;
				width = bounds.width;
				height = bounds.height;
			}
			// the location is taken from the figure bounds rather than from getBounds(IFigure).
			Rectangle unExpandedBounds = edit.getFigure().getBounds();
            double preciseY;
            double preciseX;
			if (unExpandedBounds instanceof PrecisionRectangle) {
				PrecisionRectangle prec = (PrecisionRectangle)unExpandedBounds;
				preciseX = prec.preciseX;
				preciseY = prec.preciseY;
			} else {
				preciseX = unExpandedBounds.x;
				preciseY = unExpandedBounds.y;
			}
			// compute the reference point from the relative position
			A_POINT.preciseX = preciseX + width * deltaX;
			A_POINT.preciseY = preciseY + height  * deltaY;
			A_POINT.updateInts();
			edit.getFigure().translateToAbsolute(A_POINT);
			return A_POINT;
		}
	}
	
	private void debugPrintLinkPoints(Object link) {
		debugPrintLinkPoints("", link); //$NON-NLS-1$
	} 

	private void debugPrintLinkPoints(String sp, Object link) {
		System.err.print(sp + "link " + link.hashCode() + " "); //$NON-NLS-1$ //$NON-NLS-2$
		IlvPoint[] linkPoints = getLinkPoints(link);
		debugPrintPoints(linkPoints, 0, linkPoints.length);
		System.err.print(sp + "Raw data "); //$NON-NLS-1$
		linkPoints = getLinkPointsRaw(link);
		debugPrintPoints(linkPoints, 0, linkPoints.length);
	}
	
	private void debugPrintPoints(IlvPoint[] points, int start, int length) {
		if (points == null)
			return;
		for (int i = start; i < start + length; i++) {
			System.err.print("| " + points[i]); //$NON-NLS-1$
		}
		System.err.println(""); //$NON-NLS-1$
	}
	
	/**
	 * Executes the given request to the edit part.
	 * An error is logged if the edit part returns no command for the request.
	 * @param edit the edit part to execute the request to it.
	 * @param request the request
	 */
	public void executeRequest(EditPart edit, Request request) {
		Command command = edit.getCommand(request);
		// A missing command is logged but still passed on, so executeCommand must accept null.
		if (command == null) {
			String error = NLS.bind(GraphLayoutMessages.DoesNotUnderstandRequest, new Object[] { edit.getClass().getName(), request.getType() });
			Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_EDITPART_DOES_NOT_UNDERSTAND_REQUEST, error);
		}
		executeCommand(command);
	}
	
	/**
	 * Executes the given command.
	 * <p>Subclasses manage their command execution and stack using their 
	 * associated editor API.
	 * @param command the GEF command to execute.
	 */
	abstract public void executeCommand(Command command);

	
	/**
	 * Returns the bounds of a figure as expected by the layout algorithm: the
	 * rectangle layout constraint of the figure if there is one, otherwise the
	 * figure bounds.
	 * @param fig the Draw2d figure to get the bounds from.
	 * @return the bounds of the figure
	 */
	public static Rectangle getBounds(IFigure fig) {
		if (fig instanceof Connection) {
			return fig.getBounds();
		}
		Object constraint = null;
		// A figure that is not a connection must have a parent.
		if (fig.getParent().getLayoutManager() != null) {
			constraint = fig.getParent().getLayoutManager().getConstraint(fig);
		}
		// a width or height of -1 in the constraint is replaced by the figure's own size.
		if (constraint != null && constraint instanceof Rectangle) {
			Rectangle layoutConstraint = (Rectangle)constraint;
			if (layoutConstraint.width == -1 || layoutConstraint.height == -1) {
				layoutConstraint = layoutConstraint.getCopy();
				Rectangle figureBounds = fig.getBounds();
				if (layoutConstraint.width == -1) {
					layoutConstraint.width = figureBounds.width;
				}
				if (layoutConstraint.height == -1) {
					layoutConstraint.height = figureBounds.height;
				}	
			}
			return layoutConstraint; 
		}
		// A polyline without a rectangle constraint is measured by its points.
		if (fig instanceof Polyline) {
			Polyline pl = (Polyline)fig;
			return pl.getPoints().getBounds();
		}
		return fig.getBounds();
	}
	
	/**
	 * Returns the lowest common ancestor of the first specified EditPart and
	 * the second specified EditPart.<br>
	 * For a link, the lowest common ancestor of its source and target is used;
	 * for a node, its closest enclosing grapher EditPart (possibly the node
	 * itself) is used.<p>
	 * 
	 * If one of the given parts is <code>null</code>, and the other one not <code>null</code>, then
	 * the ancestor of the not <code>null</code> part is returned.<p>
	 * 
	 * If both inputs are <code>null</code>, then an <code>IllegalArgumentException</code> is thrown.
	 * If the parts have different roots, <code>null</code> is returned.
	 * 
	 * @param special the GEF EditPart to get the lowest common ancestor of
	 * @param other a second EditPart from which to get the lowest common ancestor
	 * @return the lowest common ancestor of both the <code>special</code> instance and the <code>other</code> instance.
	 * @throws IllegalArgumentException if the input is both <code>null</code>, or if it is neither a node nor a link EditPart.
	 */
	public static EditPart getLowestCommonAncestor(EditPart special, EditPart other) {
		if (special == null && other == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.AbstractGraphModel_NullEditPartsException);
		}
		if (special != null && !(special instanceof ConnectionEditPart)
				&& !(special instanceof NodeEditPart)) {
			throw new IllegalArgumentException(NLS.bind(GraphLayoutMessages.AbstractGraphModel_InvalidEditPartException, special));
		}
		if (other != null && !(other instanceof ConnectionEditPart)
				&& !(other instanceof NodeEditPart)) {
			throw new IllegalArgumentException(NLS.bind(GraphLayoutMessages.AbstractGraphModel_InvalidEditPartException, other));
		}
		if (other == null) {
			return (special instanceof ConnectionEditPart) ? getLowestCommonAncestor(
					((ConnectionEditPart) special).getSource(), ((ConnectionEditPart) special)
							.getTarget()) : findGrapherEditPart(special);
		}
		if (special == null) {
			return (other instanceof ConnectionEditPart) ? getLowestCommonAncestor(((ConnectionEditPart) other)
					.getSource(), ((ConnectionEditPart) other).getTarget())
					: findGrapherEditPart(other);
		}
		// s and o are graphers, or null. For a link, the grapher is resolved recursively from its
		// two ends.
		EditPart s = (special instanceof ConnectionEditPart) ? getLowestCommonAncestor(
				((ConnectionEditPart) special).getSource(), ((ConnectionEditPart) special)
						.getTarget()) : findGrapherEditPart(special);
		EditPart o = (other instanceof ConnectionEditPart) ? getLowestCommonAncestor(
				((ConnectionEditPart) other).getSource(), ((ConnectionEditPart) other).getTarget())
				: findGrapherEditPart(other);

		if (s == null)
			return o;
		if (o == null)
			return s;
		if (s == o) {
			return s;
		}

		// General algorithm using depth for case where no grapher is involved
		EditPart p1, p2;
		p1 = s;
		p2 = o;
		// Parts under different roots have no common ancestor, and the result is null.
		RootEditPart p1Root = p1.getRoot();
		if (p1Root != p2.getRoot())
			return null;
		// Determine both depths
		int depth1 = 0;
		for (EditPart ancestor = p1; ancestor != p1Root; ancestor = ancestor
				.getParent())
			depth1++;
		int depth2 = 0;
		for (EditPart ancestor = p2; ancestor != p1Root; ancestor = ancestor
				.getParent())
			depth2++;
		// Bring both EditParts at the same depth
		EditPart ancestor1 = p1;
		EditPart ancestor2 = p2;
		// The deeper part is raised until both depths match. For example, depths 5 and 3 move
		// ancestor1 up twice, and then both walk up together until they are the same part.
		if (depth1 > depth2) {
			do {
				ancestor1 = ancestor1.getParent();
			} while (--depth1 > depth2 && ancestor1 != null);
		} else if (depth1 < depth2) {
			do {
				ancestor2 = ancestor2.getParent();
			} while (depth1 < --depth2 && ancestor2 != null);
		}
		// Walk up both ancestors until they meet
		while (ancestor1 != ancestor2) {
			ancestor1 = ancestor1.getParent();
			ancestor2 = ancestor2.getParent();
		}
		// Return the grapher containing the first common ancestor found
		return findGrapherEditPart(ancestor1);
	}
	
	/**
	 * Find the lowest grapher EditPart containing the given EditPart.
	 * @param ep the EditPart to get the lowest grapher containing it
	 * @return the grapher EditPart containing <code>ep</code>. If not found, returns <code>null</code>.
	 */
	private static EditPart findGrapherEditPart(EditPart ep) {
		EditPart p = ep;
		// This returns ep itself when it adapts to IGrapherEditPart, and null when no ancestor
		// does.
		while (p != null && getGrapherEditPart(p) == null) {
			p = p.getParent();
		}
		return p;
	}
	/**
	 * Returns the specified layer for the given grapher EditPart.
	 * @param graphEP the grapher EditPart to get its layer
	 * @param layer the grapher layer to get
	 * @return the specified layer for the given grapher EditPart.
	 * @see LayerConstants
	 *
	 */
	private static IFigure getLayer(GraphicalEditPart graphEP,Object layer) {
        return ((LayerManager)graphEP.getViewer().getEditPartRegistry().get(LayerManager.ID))
        	.getLayer(layer);
	}

	/**
	 * Translates a Translatable from the coordinate system of the direct parent to the top
	 * level coordinate system by traversing up the tree and translating in each
	 * level.
	 *
	 * @param part the EditPart of the Translatable
	 * @param t the Translatable
	 * @return the translated Translatable
	 */
	public static Translatable translateToTopLevel(GraphicalEditPart part, Translatable t) {
		// the top level grapher must be validated first, otherwise the result could be wrong.
		getTopLevelGrapher(part).getFigure().validate();
		
        // A link has no parent chain of its own. It is replaced by the grapher that holds both of
        // its ends, and the point is lifted out of that grapher's figure. If that grapher is the
        // top-level one, the point is already in top-level coordinates.
        if (part instanceof ConnectionEditPart) {
            ConnectionEditPart line = (ConnectionEditPart) part;
            part = (GraphicalEditPart) getLowestCommonAncestor(line.getSource(),
                    line.getTarget());
            // handle the special case of lowest common ancestor
            if (isTopLevelGrapher(part)) return t;            
            part.getFigure().translateToParent(t);
        }

		// The loop stops below the top-level grapher, so the top-level grapher's own translation
		// is never applied. Results are in the top-level grapher's child coordinates, which is the
		// space the layout works in.
		while (!isTopLevelGrapher(part.getParent())) {
			GraphicalEditPart parent = (GraphicalEditPart) part.getParent();
			parent.getFigure().translateToParent(t);
			part = parent;
            if (part instanceof ConnectionEditPart) {
                ConnectionEditPart line = (ConnectionEditPart) part;
                part = (GraphicalEditPart) getLowestCommonAncestor(line
                        .getSource(), line.getTarget());
                // handle the special case of lowest common ancestor
                if (isTopLevelGrapher(part)) return t;                
                part.getFigure().translateToParent(t);
            }
		}
		return t;
	}

	/**
	 * Translates a translatable from the top level coordinate system to the
	 * coordinate system of the given EditPart by traversing down the tree and
	 * translating in each level.
	 *
	 * @param part the EditPart of the Translatable
	 * @param t the Translatable
	 * @return the translated Translatable
	 */
	public static Translatable translateFromTopLevel(GraphicalEditPart part, Translatable t) {
		// validate the top level grapher first.
		// NB validating a second time is not a problem as an isValid test is done in the validate implementation.
		getTopLevelGrapher(part).getFigure().validate();
        boolean link = false;
        if (part instanceof ConnectionEditPart) {
            link = true;
            ConnectionEditPart line = (ConnectionEditPart) part;
            part = (GraphicalEditPart) getLowestCommonAncestor(line.getSource(), line.getTarget());
            // handle the special case of lowest common ancestor
            if (isTopLevelGrapher(part)) return t;
        }
		
		// Recursion converts through the outermost graphers first, then this part's parent, which
		// is the reverse order of translateToTopLevel. Each call validates the top-level grapher
		// again, which costs little because validate returns early when the figure is already
		// valid.
		if (!isTopLevelGrapher(part.getParent())) {
			translateFromTopLevel((GraphicalEditPart) part.getParent(), t);
    		GraphicalEditPart parent = (GraphicalEditPart) part.getParent();
    		parent.getFigure().translateFromParent(t);
        }
        // Link points are expressed inside the figure of the lowest common ancestor, so that
        // figure's own child translation is also undone. A node's points stay in its parent's
        // coordinates.
        if (link) {
            part.getFigure().translateFromParent(t);
        }
		return t;
	}
	
	/**
	 * Used to print the subgraph properties. Should be used only for debugging purposes.
	 * @param sp the indentation prefix of the subgraph properties output
	 * @param subgraphO the subgraph to print its properties  
	 * @param model the subgraph graph model.
	 */
	public void debugPrintSubgraph(String sp, Object subgraphO, AbstractGraphModel model) {
		if (!DEBUG_MOVENODE) return;
		Enumeration<GraphicalEditPart> nodes = model.getNodes();
		while (nodes.hasMoreElements()) {
			GraphicalEditPart node = nodes.nextElement();
			IFigure figure = node.getFigure();
			System.err.println(sp
					+ "Node" + node.hashCode() + " " + model.boundingBox(node) + " " 
					+ getBounds(figure)
			);
		}
		Enumeration<ConnectionEditPart> links = model.getLinks();
		while (links.hasMoreElements()) {
			ConnectionEditPart link = links.nextElement();
			model.debugPrintLinkPoints(sp, link);
		}
		nodes = model.getNodes();
		while (nodes.hasMoreElements()) {
			GraphicalEditPart node = nodes.nextElement();
			if (model.isSubgraph(node)) {
				System.err.println(sp + "Subgraph " + node.hashCode()); //$NON-NLS-1$
				debugPrintSubgraph(sp + "  ", node, (AbstractGraphModel)model.getGraphModel(node)); //$NON-NLS-1$
			}
		}
	}
	
	@Override
	public void beforeLayout(IlvGraphLayout layout, boolean recursively) {
		// Calls here must pair with afterLayout calls, or figureMoved stays filtered. The counter
		// is already lowered while super.afterLayout runs.
		numberOfNestedLayouts++;
		super.beforeLayout(layout, recursively);
	}

	@Override
	public void afterLayout(IlvGraphLayout layout,
			IlvGraphLayoutReport report,
			boolean recursively) {
		numberOfNestedLayouts--;
		super.afterLayout(layout, report, recursively);
	}
	
	@Override
	public synchronized void dispose() {
		// Listeners must be removed while the broker is still set, because deactivateEventBroker
		// reads it.
		deactivateEventBroker();
		eventBroker = null;
		super.dispose();
	}
	
    @Override
	protected void afterAttach(IlvGraphLayout layout) {
        super.afterAttach(layout);

        if (layout instanceof IlvRecursiveLayout) {
            IlvRecursiveLayout rl = (IlvRecursiveLayout) layout;
            // install the default subgraph correction if none is set
            if (rl.getSubgraphCorrectionInterface() == null) {
                rl.setSubgraphCorrectionInterface(SubgraphCorrection.getInstance());
            }
        }
    }    
	
	/**
	 * A new location has been set for the node instance defined by the node figure in parameter.
	 * @param figure the node figure that has been moved
	 */
	protected void nodeMoved(IFigure figure) {
		// The implementation of this method is empty. Subclasses may override it.
	}
	
	/**
	 * @return the Graph mode set on this model.
	 */
	private GraphMode getGraphMode() {
		return mode;
	}
	
	/**
	 * @param linkO the link to get its connection point
	 * @param connectToSourcePart <code>true</code> to get the connection point to the source EditPart node
	 * @return whether the source/target connection point of the link is a
	 *         {@link FreeAnchor} that can be moved.
	 */
	public boolean hasPinnedConnectionPoint(Object linkO, boolean connectToSourcePart) {
		ConnectionEditPart link = (ConnectionEditPart)linkO;
		if (!isConnected(link)) return false;
		final NodeEditPart nodeConnectionPart;
		final ConnectionAnchor anchor;
		if (connectToSourcePart) {
			nodeConnectionPart = (NodeEditPart) link.getSource();
			anchor = nodeConnectionPart.getSourceConnectionAnchor(link);
		} else {
			nodeConnectionPart = (NodeEditPart) link.getTarget();
			anchor = nodeConnectionPart.getTargetConnectionAnchor(link);
		}
		// This returns false for a detached link or for any anchor other than FreeAnchor.
		if (!(anchor instanceof FreeAnchor)) {
			return false;
		}
		return ((FreeAnchor)anchor).isCanMove();
	}

    
    /**
     * Get the GraphicalEditPart matching the given figure. If the figure does not have an
     * associated EditPart, it will look at its ancestors. 
     * 
     * @param viewer the viewer holding the visual part map
     * @param fig the figure to look up
     * @return the GraphicalEditPart matching the given figure.
     */
    public static GraphicalEditPart getEditPartFromFigure (final EditPartViewer viewer, IFigure fig) {
    	// If neither fig nor any ancestor is in the visual part map, the walk runs off the top.
    	// One ancestor must be mapped.
    	if ( fig == null) 
    		return null;
    	
        Map map = viewer.getVisualPartMap();
 
        GraphicalEditPart gep = (GraphicalEditPart) map.get(fig);
        // If not found, try with its parents.
        while (gep == null) {
            fig = fig.getParent();
            gep = (GraphicalEditPart) map.get(fig);
        }
        
        return gep;
    }
    
	/**
	 * Event broker. Manages event listening for new nodes/links added, 
	 * node movement and state, and nodes removal. 
	 * Takes care of firing the corresponding Graphmodel events regardless 
	 * of the current editor that is being used.
	 */ 
	protected class EventBroker implements IGraphModelEventBroker, LayoutListener, FigureListener, EditPartListener {
		
		private boolean isValidating;
		
        /**
         * {@inheritDoc}
         */
        public void invalidate(IFigure container) {
        	// do nothing
        }

		/**
		 * {@inheritDoc}
		 * @return always returns false, as this broker does not do any custom layout.
		 */
        public boolean layout(IFigure l) {
            return false;
        }
        
        /**
         * {@inheritDoc}
         */
        public void postLayout(IFigure container) {
        	// do nothing
        }

        /**
         * {@inheritDoc}
         */
        public void remove(IFigure child) {
        }
        
        /**
         * {@inheritDoc}
         */
        public void setConstraint(IFigure child, Object
				constraint) {
        }

		/**
		 * {@inheritDoc}
		 */
        public void figureMoved(IFigure source) {
        	// Validation below can move figures and call back here. Those reentrant calls are
        	// ignored.
        	if (isValidating) {
        		return;
        	}
     		RootEditPart root = AbstractGraphModel.this.contents.getRoot();
     		EditPartViewer viewer = root.getViewer();
     		EditPart edit = (EditPart) viewer.getVisualPartMap().get(source);
            // Figures with no edit part give null, which is neither a node nor a link, and are
            // ignored.
            if (!isNode(edit) && !isLink(edit)) return;
 			// While a nested layout runs, only parts with children fire move events. nodeMoved is
 			// still called for every node.
 			if (AbstractGraphModel.this.numberOfNestedLayouts == 0 || edit.getChildren().size() > 0) {
				GraphModelEvent evt = new GraphModelEvent(AbstractGraphModel.this);
				// move event, for a node (64) or a link (128)
				evt.setType(2 | (isNode(edit) ? 64 : 128));
				evt.setNodeOrLink(edit);
				evt.setAdjustmentEnd(false);
				evt.setAdjusting(false);
				AbstractGraphModel.this.fireGraphModelEvent(evt);
				// validate the top-level grapher; isValidating guards against reentrant notifications.
				try {
					isValidating = true;
					getTopLevelGrapher(edit).getFigure().validate();
				} finally {
					isValidating = false;
				}
 			}
 			
 			if (isNode(edit)) {
 				nodeMoved(source);
 			}
        }
         
        /**
         * When a new child is added, add the figure listener.
         * {@inheritDoc}
         */
        public void childAdded(EditPart child, int index) {
        	if (!isNode(child) && !isLink(child)) return;
			GraphModelEvent evt = new GraphModelEvent(AbstractGraphModel.this);
			// add event, for a node (4) or a link (16)
			evt.setType(1 | (isNode(child) ? 4 : 16));
			evt.setNodeOrLink(child);
			evt.setAdjustmentEnd(false);
			evt.setAdjusting(false);
            
            ((GraphicalEditPart)child).getFigure().addFigureListener(this);
            
			AbstractGraphModel.this.fireGraphModelEvent(evt);	
        }

        /**
         * {@inheritDoc}
         */
        public void partActivated(EditPart editpart) {
        }

        /**
         * {@inheritDoc}
         */
        public void partDeactivated(EditPart editpart) {
        }

        /**
         * Listens for removing children to notify the model then remove 
         * the Figure listener.
         * {@inheritDoc}
         */
        public void removingChild(EditPart child, int index) {
        	if (!isNode(child) && !isLink(child)) return;
			GraphModelEvent evt = new GraphModelEvent(AbstractGraphModel.this);
			// remove event, for a node (8) or a link (32)
			evt.setType(1 | (isNode(child) ? 8 : 32));
			evt.setNodeOrLink(child);
			evt.setAdjustmentEnd(false);
			evt.setAdjusting(false);
            
            ((GraphicalEditPart)child).getFigure().removeFigureListener(this);
   			// The child is not removed yet. So we add a special marker to indicate
			// to the getNodes method not to return the node being 
			// removed. We remove the marker as soon as we are finished with the event notification.
			child.getViewer().setProperty(REMOVING_NODE + Integer.toString(child.hashCode()), REMOVING_NODE);
            try {
            	// notify all listeners.
            	AbstractGraphModel.this.fireGraphModelEvent(evt);	
            } finally {
            	child.getViewer().setProperty(REMOVING_NODE + Integer.toString(child.hashCode()), null);
            }
        }
        
        /**
         * {@inheritDoc}
         */
        public void selectedStateChanged(EditPart editpart) {
        }
	}

}
