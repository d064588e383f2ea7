/*
 * Adapts a GEF edit-part diagram to the labeling model that the label layout reads. Labels and
 * obstacles are edit parts found under a root contents part, and their geometry comes from their
 * figures, translated into top-level coordinates. A label is moved by issuing a constrained move
 * request, whose command a subclass executes. Each part's role comes from its interface type
 * unless setLabel or setObstacle overrides it per object through properties. An inner listener,
 * registered at construction, turns edit-part, constraint and routing callbacks into labeling
 * model events. A counter raised in beforeLayout and lowered in afterLayout mutes most geometry
 * events while a layout runs.
 */
package ilog.views.eclipse.graphlayout.labellayout;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.AbstractGraphModel;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.GraphLayoutStatusCodes;
import ilog.views.eclipse.graphlayout.IGraphModelEventBroker;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.Log;
import ilog.views.eclipse.graphlayout.internal.DefaultAnnealingLabelDescriptorProvider;
import ilog.views.eclipse.graphlayout.internal.LabelingUtil;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.LabelingModelEvent;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutListener;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.RoutingListener;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.osgi.util.NLS;

/**
 * Default implementation of the labeling model for the case where the diagram
 * is based on EditParts.
 * 
 */
public abstract class AbstractLabelingModel extends IlvLabelingModel {

	/**
	 * <code>true</code> if the plug-in is debugging and the moveLabel debug
	 * option is set to "true".
	 */
	public static final boolean DEBUG_MOVELABEL = GraphLayoutPlugin.getDefault().isDebugging() && "true".equalsIgnoreCase( //$NON-NLS-1$
			Platform
					.getDebugOption("ilog.views.eclipse.graphlayout/debug/moveLabel")); //$NON-NLS-1$

	/**
	 * Both flags stay false until setLabel or setObstacle is first called, and nothing here resets
	 * them; while a flag is false the matching property lookup is skipped and the role falls back
	 * to the type tests.
	 */
	private boolean _explicitlySpecifiedLabels = false;
	private boolean _explicitlySpecifiedObstacles = false;
	private IGrapherEditPart contents;
	/**
	 * The instance id is appended to each key, so two labeling models can store role properties on
	 * the same edit part without reading each other's values.
	 */
	private final String IS_LABEL_PROPERTY = getUniqueName( "_IlvDefaultLabelingModelIsLabel");
	private final String IS_OBSTACLE_PROPERTY = getUniqueName( "_IlvDefaultLabelingModelIsObstacle");

	/**
	 * These scratch objects are static and shared by every instance; moveLabel and
	 * getPolylinePoints overwrite all the fields they read on each call, so nothing carries over
	 * between calls.
	 */
	private static final PrecisionPoint A_POINT = new PrecisionPoint();
	private static final PrecisionRectangle A_RECTANGLE = new PrecisionRectangle();
	/**
	 * Used when a polyline reports no point list, so getPolylinePoints returns an empty array
	 * instead of failing on size().
	 */
	private static final PointList EMPTY_POINTLIST = new PointList();
	/**
	 * Never null after construction: a model built without a root model refers to itself.
	 */
	private AbstractLabelingModel rootModel;

	private IGraphModelEventBroker eventBroker;

	/**
	 * Construct a labeling model for the specified contents
	 * 
	 * @param rootPart
	 *            the edit part serving as the contents for this model instance
	 * @param rootModel
	 *            the root labeling model, or <code>null</code> if this model
	 *            is the root
	 */
	protected AbstractLabelingModel(IGrapherEditPart rootPart,
			AbstractLabelingModel rootModel) {
		this.contents = rootPart;
		// The broker is created and activated only after contents and rootModel are set, because
		// activation registers listeners on contents and its figure.
		if (rootModel != null) {
			this.rootModel = rootModel;
		} else {
			this.rootModel = this;
		}
		// Instantiate event broker
		setEventBroker(createEventBroker());
		// activate graph model event broker
		activateEventBroker();
	}

	/**
	 * Creates the event broker for this labeling model.
	 * 
	 * @return event broker
	 */
	protected IGraphModelEventBroker createEventBroker() {
		return new EventBroker();
	}

	/**
	 * Sets the event broker for this graph model.
	 * 
	 * @param eventBroker
	 */
	protected void setEventBroker(IGraphModelEventBroker eventBroker) {
		this.eventBroker = eventBroker;
	}
	
	/**
	 * Returns the event broker.
	 * @return event broker
	 */
	protected final IGraphModelEventBroker getEventBroker() {
		return eventBroker;
	}
	
	/**
	 * Activates the event broker.
	 */
	protected void activateEventBroker() {
		// The cast requires createEventBroker to have returned this class's EventBroker; an
		// override returning another type fails here and in deactivateEventBroker unless both are
		// replaced.
		EventBroker broker = (EventBroker) getEventBroker();
		contents.addEditPartListener(broker);
		contents.getFigure().addLayoutListener(broker);
		
		List<ConnectionEditPart> list;
		// Only direct children of contents are scanned, and each connection is reached through its
		// source part, so a connection whose source lies deeper than the top level is not
		// registered here.
		Iterator<Object> iterator = contents.getChildren().iterator();
		while (iterator.hasNext()) {
			GraphicalEditPart current = (GraphicalEditPart) iterator.next();
			list = current.getSourceConnections();
			for (ConnectionEditPart connection : list) {
				IFigure figure = connection.getFigure();
				// register routing listener (instead of layout listener) only 
				// for polyline connections
				if (figure instanceof PolylineConnection) {
					PolylineConnection conn = (PolylineConnection) figure;
					conn.addRoutingListener(broker);
				} else {
					figure.addLayoutListener(broker);
				}
			}
		}
	}
	
	/**
	 * Deactivates the event broker (deregisters all registered listeners).
	 */
	private void deactivateEventBroker() {
		// Mirrors activateEventBroker over the children present now; for a connection to lose its
		// listener it must still hang off a top-level child at dispose time.
		EventBroker broker = (EventBroker) getEventBroker();
		contents.removeEditPartListener(broker);
		contents.getFigure().removeLayoutListener(broker);
		
		List<ConnectionEditPart> list;
		Iterator<Object> iterator = contents.getChildren().iterator();
		while (iterator.hasNext()) {
			GraphicalEditPart current = (GraphicalEditPart) iterator.next();
			list = current.getSourceConnections();
			for (ConnectionEditPart connection : list) {
				IFigure figure = connection.getFigure();
				// deregister routing listener (instead of layout listener) only 
				// for polyline connections
				if (figure instanceof PolylineConnection) {
					PolylineConnection conn = (PolylineConnection) figure;
					conn.removeRoutingListener(broker);
				} else {
					figure.removeLayoutListener(broker);
				}
			}
		}
	}
	
	/**
	 * Disposes this labeling model by deregistering listeners, performing
	 * cleanup, etc.
	 */
	@Override
	public synchronized void dispose() {
		// deactivate graph model event broker
		deactivateEventBroker();
		// Listeners are removed before the superclass disposes, so no callback reaches a model
		// that is already disposed.
		super.dispose();
	}
	
	/**
	 * Returns the root edit part of this graph, or null if one isn't currently
	 * specified.
	 * 
	 * @return root edit part of this graph
	 */
	public GraphicalEditPart getContents() {
		return contents;
	}
	
	/**
	 * Throws ClassCastException for anything that is not a GraphicalEditPart; the result is in
	 * top-level coordinates, so labels and obstacles inside nested containers share one space.
	 */
	public IlvRect boundingBox(Object object) {
		GraphicalEditPart obstacle = (GraphicalEditPart) object;
		// adjust bounds taking nested structures into account
		IFigure f = obstacle.getFigure();
		PrecisionRectangle r =
			new PrecisionRectangle(AbstractGraphModel.getBounds(f));
		AbstractGraphModel.translateToTopLevel(obstacle, r);
		return new IlvRect((float) r.preciseX, (float) r.preciseY,
				(float) r.preciseWidth, (float) r.preciseHeight);
	}
	
	/**
	 * Walks the whole tree on every call and returns an enumeration over a copy, so later changes
	 * to the diagram do not show in it.
	 */
	public Enumeration<Object> getLabels() {
		Collection<Object> labels = getLabels(contents);
		Vector<Object> v = new Vector<Object>(labels);
		return v.elements();
	}
	
	/**
	 * A child that is a label is added and its own children are not searched; any other child is
	 * searched recursively, and the source connections of every child, labels included, are
	 * handled the same way.
	 */
	private Collection<Object> getLabels(GraphicalEditPart obstacle) {
		GraphicalEditPart child;
		List<Object> c = new LinkedList<Object>();
		List<ConnectionEditPart> connections;
		Iterator<Object> iterator = obstacle.getChildren().iterator();
		while (iterator.hasNext()) {
			child = (GraphicalEditPart) iterator.next();
			if (isLabel(child)) {
				c.add(child);
			} else {
				c.addAll(getLabels(child));
			}
			connections = child.getSourceConnections();
			for (ConnectionEditPart connection : connections) {
				if (isLabel(connection)) {
					c.add(connection);
				} else {
					c.addAll(getLabels(connection));
				}
			}
		}
		return c;
	}
	
	/**
	 * Returns the area where ra, grown by margin on every side, intersects rb, which is not grown.
	 * Example: ra=(0,0,10,10), rb=(12,0,10,10), margin 3 gives x from 12 to 13 and y from 0 to 10,
	 * so the area is 10; touching edges give 0 because the tests are strict.
	 */
	public double getObstacleOverlap(Object obstacleA, IlvRect ra,
			Object obstacleB, IlvRect rb, float margin) {
		float g = margin;
		float x0 = Math.max(ra.x - g, rb.x);
		float x1 = Math.min(ra.x + ra.width + g, rb.x + rb.width);
		float y0 = Math.max(ra.y - g, rb.y);
		float y1 = Math.min(ra.y + ra.height + g, rb.y + rb.height);
		if (x0 < x1 && y0 < y1) {
			return (double) (x1 - x0) * (y1 - y0);
		}
		return 0;
	}
	
	/**
	 * Unlike getLabels this does not recurse: only direct children of contents and their source
	 * connections can be returned.
	 */
	public Enumeration<Object> getObstacles() {
		Vector<Object> vector = new Vector<Object>();
		Iterator<Object> iterator = contents.getChildren().iterator();

		while (iterator.hasNext()) {
			GraphicalEditPart obstacle = (GraphicalEditPart) iterator.next();
			if (isObstacle(obstacle)) {
				vector.add(obstacle);
			}
			@SuppressWarnings("unchecked")
			List<ConnectionEditPart> connections = obstacle.getSourceConnections();

			for (ConnectionEditPart conn : connections) {
				if (isObstacle(conn)) {
					vector.add(conn);
				}
			}
		}
		return vector.elements();
	}
	
	@Override
	public boolean isLabel(Object object) {
		return wasPerhapsLabel(object);
	}
	
	/**
	 * An explicit label property wins; failing that, an explicit obstacle property of true rules
	 * the part out; otherwise the type test decides, so a part implementing both interfaces with
	 * no properties is both label and obstacle.
	 */
	private boolean wasPerhapsLabel(Object object) {
		if (_explicitlySpecifiedLabels) {
			Boolean answer = (Boolean) getProperty(object, IS_LABEL_PROPERTY);
			if (answer != null)
				return answer.booleanValue();
		}
		if (_explicitlySpecifiedObstacles) {
			Boolean answer = (Boolean) getProperty(object,
					IS_OBSTACLE_PROPERTY);
			if (answer != null && answer.booleanValue())
				return false;
		}
		return isDefaultLabelClass(object);
	}
	
	/**
	 * Subclasses can override this hook to choose which parts count as labels when no property
	 * says otherwise.
	 */
	protected boolean isDefaultLabelClass(Object object) {
		return object instanceof ILabelEditPart;
	}
	
	@Override
	public boolean isObstacle(Object object) {
		return wasPerhapsObstacle(object);
	}
	
	/**
	 * Reads both roles before and after storing the property and fires an event only for each role
	 * that actually changed. Example: a part that is an obstacle by type only, given
	 * setLabel(part, true), becomes a label and stops being an obstacle, so both LABEL_ADDED and
	 * OBSTACLE_REMOVED are fired.
	 */
	public void setLabel(Object label, boolean yes) {
		boolean wasLabel = isLabel(label);
		boolean wasObstacle = isObstacle(label);
		setProperty(label, IS_LABEL_PROPERTY, yes ? Boolean.TRUE : Boolean.FALSE);
		_explicitlySpecifiedLabels = true;
		if (wasLabel != isLabel(label)) {
			labelAddedOrRemoved(label, false, !wasLabel);
		}
		if (wasObstacle != isObstacle(label)) {
			obstacleAddedOrRemoved(label, false, !wasObstacle);
		}
	}
	
	/**
	 * Symmetric to setLabel. Example: an ILabelEditPart given setObstacle(part, true) stops being
	 * a label and becomes an obstacle, firing LABEL_REMOVED and OBSTACLE_ADDED; setObstacle(part,
	 * false) on a part that has no label property leaves its type-based roles unchanged.
	 */
	public void setObstacle(Object obstacle, boolean yes) {
		boolean wasLabel = isLabel(obstacle);
		boolean wasObstacle = isObstacle(obstacle);
		setProperty(obstacle, IS_OBSTACLE_PROPERTY, yes ? Boolean.TRUE : Boolean.FALSE);
		_explicitlySpecifiedObstacles = true;
		if (wasLabel != isLabel(obstacle)) {
			labelAddedOrRemoved(obstacle, false, !wasLabel);
		}
		if (wasObstacle != isObstacle(obstacle)) {
			obstacleAddedOrRemoved(obstacle, false, !wasObstacle);
		}
	}
	
	/**
	 * Checks the label property first here too, so when both properties are true the part is a
	 * label and not an obstacle in both tests.
	 */
	private boolean wasPerhapsObstacle(Object object) {
		if (_explicitlySpecifiedLabels) {
			Boolean answer = (Boolean) getProperty(object, IS_LABEL_PROPERTY);
			if (answer != null && answer.booleanValue())
				return false;
		}
		if (_explicitlySpecifiedObstacles) {
			Boolean answer = (Boolean) getProperty(object,
					IS_OBSTACLE_PROPERTY);
			if (answer != null)
				return answer.booleanValue();
		}
		return isDefaultObstacleClass(object);
	}
	
	/**
	 * Subclasses can override this hook to choose which parts count as obstacles when no property
	 * says otherwise.
	 */
	protected boolean isDefaultObstacleClass(Object object) {
		return object instanceof IObstacleEditPart;
	}
	
	/**
	 * x and y are the target top-left corner in top-level coordinates. The method puts the current
	 * corner and the target into absolute coordinates, sends their difference as the move delta of
	 * a constrained REQ_MOVE request, and leaves it to the edit part's command to apply the move.
	 */
	public void moveLabel(Object label, float x, float y, boolean atOnce) {
		ChangeBoundsRequest request = new ChangeBoundsRequest(
				org.eclipse.gef.RequestConstants.REQ_MOVE);
		request.setConstrainedMove(true);
		GraphicalEditPart labelEditPart = (GraphicalEditPart) label;
		// Debug output, printed only when DEBUG_MOVELABEL is set, gives the label's position
		// before and after the request, keyed by its hashCode.
		if (DEBUG_MOVELABEL) {
			System.err.println( label.hashCode() + " moveLabel at "  + " x,y " + x + "," + y);
			IlvRect oldRect = boundingBox(label);
			PrecisionPoint p = new PrecisionPoint(oldRect.x, oldRect.y);
			AbstractGraphModel.translateFromTopLevel(labelEditPart, p);
			System.err.println( label.hashCode()+ " before moveLabel at "  + " x,y " + p.x + "," + p.y);
			Rectangle bounds = labelEditPart.getFigure().getBounds();
			System.err.println(label.hashCode()  + " before figure at "  + " x,y " + bounds.x + "," + bounds.y);
		}
		IFigure f = labelEditPart.getFigure();
		// The current bounds are copied into the scratch rectangle and translated from the
		// figure's coordinates into absolute ones.
		A_RECTANGLE.preciseX = f.getBounds().x;
		A_RECTANGLE.preciseY = f.getBounds().y;
		A_RECTANGLE.preciseWidth = f.getBounds().width;
		A_RECTANGLE.preciseHeight = f.getBounds().height;
		// Syncs the integer fields with the precise ones before translating, since both views of a
		// precision geometry object are read.
		A_RECTANGLE.updateInts();
		f.translateToAbsolute(A_RECTANGLE);
		A_POINT.preciseX = x;
		A_POINT.preciseY = y;
		A_POINT.updateInts();
		// The target goes from top-level coordinates back into the label's own space and then to
		// absolute, so both ends of the delta share one space. Example: a current absolute corner
		// of (100,40) and an absolute target of (130,25) give the delta (30,-15) and the location
		// (100,40).
		AbstractGraphModel.translateFromTopLevel(labelEditPart, A_POINT);
		f.translateToAbsolute(A_POINT);

		PrecisionPoint move = new PrecisionPoint(A_POINT.preciseX
				- A_RECTANGLE.preciseX, A_POINT.preciseY - A_RECTANGLE.preciseY);
		request.setLocation(new PrecisionPoint(A_RECTANGLE.preciseX, A_RECTANGLE.preciseY));
		request.setMoveDelta(move);

		// The part's command performs the actual move; when the part returns no command,
		// executeRequest logs an error.
		executeRequest(labelEditPart, request);
		if (DEBUG_MOVELABEL) {
			IlvRect newRect = boundingBox(label);
			PrecisionPoint newPoint = new PrecisionPoint(newRect.x, newRect.y);
			AbstractGraphModel.translateFromTopLevel(labelEditPart, newPoint);

			System.err.println(label.hashCode() + " after moveLabel "  + newPoint.x + "," + newPoint.y);
			Rectangle bounds = labelEditPart.getFigure().getBounds();
			System.err.println(label.hashCode() + " after figure at "  + " x,y " + bounds.x + "," + bounds.y);
		}
	}
	
	/**
	 * The event type ORs STRUCTURE_CHANGED with an added flag when yes is true and with a removed
	 * flag otherwise.
	 */
	private void labelAddedOrRemoved(Object label, boolean changing, boolean yes) {
		int type = LabelingModelEvent.STRUCTURE_CHANGED;
		if (yes) {
			type |= LabelingModelEvent.LABEL_ADDED;
		} else {
			type |= LabelingModelEvent.LABEL_REMOVED;
		}
		fireLabelingModelEvent(label, type, changing);
	}

	private void obstacleAddedOrRemoved(Object obstacle, boolean changing,
			boolean yes) {
		int type = LabelingModelEvent.STRUCTURE_CHANGED;
		if (yes) {
			type |= LabelingModelEvent.OBSTACLE_ADDED;
		} else {
			type |= LabelingModelEvent.OBSTACLE_REMOVED;
		}
		fireLabelingModelEvent(obstacle, type, changing);
	}
	
	/**
	 * The result is interned, so each key is a single shared string per instance id.
	 */
	private String getUniqueName(String prefix) {
		return new StringBuilder().append( prefix).append(this.getInstanceId())
                .toString().intern();
	}
	
	/**
	 * Both overlap ends are widened by half the distance, so two rectangles count as overlapping
	 * when their gap is smaller than distance. Example: ra=(0,0,10,10), rb=(12,0,10,10), distance
	 * 4 gives x from 10 to 12 and y from -2 to 12, so the area is 28; distance 2 gives zero width
	 * and returns 0.
	 */
	public double getLabelOverlap(Object labelA, IlvRect ra, Object labelB,
			IlvRect rb, float distance) {
		float x0 = Math.max(ra.x, rb.x) - .5f * distance;
		float x1 = Math.min(ra.x + ra.width, rb.x + rb.width) + .5f * distance;
		float y0 = Math.max(ra.y, rb.y) - .5f * distance;
		float y1 = Math.min(ra.y + ra.height, rb.y + rb.height) + .5f
				* distance;
		if (x0 < x1 && y0 < y1) {
			return (double) (x1 - x0) * (y1 - y0);
		}
		return 0;
	}
	
	/**
	 * A null command is logged with the part's class and the request type and is still passed to
	 * executeCommand, so implementations of executeCommand receive null in that case.
	 */
	protected void executeRequest(EditPart part, Request request) {
		Command c = part.getCommand(request);

		if (c == null) {
			String msg = NLS.bind(
					GraphLayoutMessages.DoesNotUnderstandRequest,
					new Object[] { part.getClass().getName(), request.getType() });
			Log.error(GraphLayoutPlugin.getDefault(),
					GraphLayoutStatusCodes.ERROR_EDITPART_DOES_NOT_UNDERSTAND_REQUEST, msg);
		}
		executeCommand(c);
	}
	
	/**
	 * Subclasses decide how a command is run; see executeRequest for the null case.
	 */
	protected abstract void executeCommand(Command c);

	
	// polylines and polygons ...
	public boolean isPolylineObstacle(Object obstacle) {
		// A PolylineConnection is also a Polyline, so connections that are obstacles qualify.
		if (!isObstacle(obstacle))
			return false;
		GraphicalEditPart obs = (GraphicalEditPart) obstacle;
		return (obs.getFigure() instanceof Polyline);
	}
	
	/**
	 * The caller must pass a part whose figure is a Polyline, otherwise the cast throws; the
	 * returned points are in top-level coordinates.
	 */
	public IlvPoint[] getPolylinePoints(Object obstacle) {
		GraphicalEditPart obs = (GraphicalEditPart) obstacle;
		Polyline polyline = (Polyline) obs.getFigure();
		PointList points = polyline.getPoints();
		if (points == null) {
			points = EMPTY_POINTLIST;
		}
		IlvPoint result[] = new IlvPoint[points.size()];
		IFigure topLevel = AbstractGraphModel.getTopLevelGrapher(obs).getFigure();
		// The top-level figure is validated before the loop, so the translations below use
		// up-to-date bounds.
		topLevel.validate();
		for (int i = 0; i < points.size(); i++) {
			// The points are in the polyline's own coordinates, not in those of the graph that
			// holds the link: they go through absolute into the top-level coordinates.
			A_POINT.setLocation(points.getPoint(i));
			polyline.translateToAbsolute(A_POINT);
			topLevel.translateToRelative(A_POINT);
			result[i] = new IlvPoint((float) A_POINT.preciseX, (float) A_POINT.preciseY);
		}
		return result;
	}
	
	/**
	 * With fewer than two points there is no segment and the overlap is 0. The label rectangle is
	 * grown by yMargin on all four sides, and the overlaps of the segments are summed, so three
	 * points add two segment values, each computed with xMargin.
	 */
	public double getPolylineObstacleOverlap(Object obstacleA, IlvRect ra,
			Object obstacle, IlvPoint[] ps, float xMargin, float yMargin) {
		if (ps.length < 2)
			return 0;
		IlvRect rb = new IlvRect(ra);
		rb.x -= yMargin;
		rb.y -= yMargin;
		rb.width += 2 * yMargin;
		rb.height += 2 * yMargin;
		double result = 0;
		for (int i = 1; i < ps.length; i++) {
			result += LabelingUtil.GetOverlapWithLine(rb, ps[i - 1], ps[i],
					xMargin);
		}
		return result;
	}
	
	/**
	 * @return the rootModel
	 */
	public AbstractLabelingModel getRootLabelingModel() {
		// Returns this model itself when it was constructed without a root model.
		return rootModel;
	}
	
	/**
	 * Turns figure constraint changes, edit-part child and connection changes, and connection
	 * routing into labeling model events. A moved part marks its connections in
	 * connectionsToBeRouted, and postRoute reports each marked connection once after it has been
	 * rerouted.
	 */
	private class EventBroker implements IGraphModelEventBroker, LayoutListener,
			EditPartListener, RoutingListener {

		/**
		 * Holds edit parts whose next postRoute should be reported; each entry is removed on its
		 * first postRoute, and it may contain null when a connection has no entry in the visual
		 * part map.
		 */
		private Set<EditPart> connectionsToBeRouted = new HashSet<EditPart>();
		
		public void remove(IFigure child) {
			// ignore
		}
		
		public void invalidate(IFigure figure) {
			// ignore
		}
		
		public boolean layout(IFigure figure) {
			// ignore
			return false;
		}
		
		public void postLayout(IFigure figure) {
			// ignore
		}
		
		/**
		 * The figure is mapped back to its edit part through the viewer; figures with no part, or
		 * whose part is neither label nor obstacle, are ignored.
		 */
		public void setConstraint(IFigure figure, Object constraint) {
			EditPart part = (EditPart) contents.getRoot().getViewer()
					.getVisualPartMap().get(figure);
			if (part == null)
				return;
			boolean isLabel = isLabel(part);
			boolean isObstacle = isObstacle(part);
			if (!isLabel && !isObstacle)
				return;
			// The comparison is by reference, so a new but equal constraint object is set again on
			// the parent's layout manager.
			if (figure.getParent().getLayoutManager().getConstraint(figure) != constraint) {
				figure.getParent().getLayoutManager().setConstraint(figure, constraint);
			}
			// With rec at 0 no layout is running and every move is reported; during a layout,
			// parts without children are silent and only parts with children still report.
			if (rec == 0 || part.getChildren().size() > 0) {
				LabelingModelEvent event = new LabelingModelEvent(
						AbstractLabelingModel.this);
				// 2: position changed; 64: label, 128: obstacle
				event
						.setType(LabelingModelEvent.GEOMETRY_CHANGED
								| (isLabel(part) ? LabelingModelEvent.LABEL_MOVED
										: LabelingModelEvent.OBSTACLE_MOVED));
				event.setObstacleOrLabel(part);
				event.setAdjustmentEnd(false);
				event.setAdjusting(false);
				fireLabelingModelEvent(event);
				
				@SuppressWarnings("unchecked")
				List<EditPart> sourceConnections = ((GraphicalEditPart) part).getSourceConnections();
				// The part's source and target connections are marked so that postRoute reports
				// them once they have been rerouted.
				connectionsToBeRouted.addAll(sourceConnections);
				
				@SuppressWarnings("unchecked")
				List<EditPart> targetConnections = ((GraphicalEditPart) part).getTargetConnections();
				connectionsToBeRouted.addAll(targetConnections);
			}
		}
		
		/**
		 * Returns before registering any listeners when the child is neither label nor obstacle,
		 * so the connections of such a child added later are never watched.
		 */
		public void childAdded(EditPart child, int index) {
			boolean isLabel = isLabel(child);
			boolean isObstacle = isObstacle(child);
			if (!isLabel && !isObstacle)
				return;
			LabelingModelEvent event = new LabelingModelEvent(
					AbstractLabelingModel.this);
			// A child that is both label and obstacle is reported as LABEL_ADDED only.
			event.setType(LabelingModelEvent.STRUCTURE_CHANGED
					| (isLabel(child) ? LabelingModelEvent.LABEL_ADDED
							: LabelingModelEvent.OBSTACLE_ADDED));
			event.setObstacleOrLabel(child);
			event.setAdjustmentEnd(false);
			event.setAdjusting(false);

			List<ConnectionEditPart> sourceConnections = ((GraphicalEditPart) child).getSourceConnections();
			for (ConnectionEditPart conn : sourceConnections) {
				IFigure figure = conn.getFigure();
				// register routing listener (instead of layout listener) only 
				// for polyline connections
				if (figure instanceof PolylineConnection) {
					PolylineConnection polylineConnection = (PolylineConnection) figure;
					polylineConnection.addRoutingListener(this);
				} else {
					figure.addLayoutListener(this);
				}
			}

			fireLabelingModelEvent(event);
		}
		
		public void partActivated(EditPart part) {
		}
		
		public void partDeactivated(EditPart part) {
		}
		
		public void removingChild(EditPart child, int index) {
			boolean isLabel = isLabel(child);
			boolean isObstacle = isObstacle(child);
			// The listeners that activateEventBroker put on any top-level child's connections are
			// removed even when the child is neither label nor obstacle; only the event is skipped.
			LabelingModelEvent event = new LabelingModelEvent(
					AbstractLabelingModel.this);
			// As in childAdded, the label flag takes precedence over the obstacle flag in the
			// event type.
			event
					.setType(LabelingModelEvent.STRUCTURE_CHANGED
							| (isLabel(child) ? LabelingModelEvent.LABEL_REMOVED
									: LabelingModelEvent.OBSTACLE_REMOVED));
			event.setObstacleOrLabel(child);
			event.setAdjustmentEnd(false);
			event.setAdjusting(false);

			List<ConnectionEditPart> sourceConnections = ((GraphicalEditPart) child).getSourceConnections();
			for (ConnectionEditPart conn : sourceConnections) {
				IFigure figure = conn.getFigure();
				// deregister routing listener (instead of layout listener) only 
				// for polyline connections
				if (figure instanceof PolylineConnection) {
					PolylineConnection polylineConnection = (PolylineConnection) figure;
					polylineConnection.removeRoutingListener(this);
				} else {
					figure.removeLayoutListener(this);
				}
			}
			// The event is built before the listeners are removed, but it is fired only for labels
			// and obstacles.
			if (isLabel || isObstacle)
				fireLabelingModelEvent(event);
		}
		
		public void selectedStateChanged(EditPart part) {
			// ignore
		}

		/**
		 * Connection removal is reported from the target side in removingTargetConnection instead.
		 */
		public void removingSourceConnection(ConnectionEditPart connection, int index) {
			// ignore
		}
		
		/**
		 * Undoes the registrations that targetConnectionAdded makes, removing the edit-part
		 * listener on the connection and the layout listener on its figure, then fires the removal
		 * event.
		 */
		public void removingTargetConnection(ConnectionEditPart connection, int index) {
			boolean isLabel = isLabel(connection);
			boolean isObstacle = isObstacle(connection);
			if (!isLabel && !isObstacle)
				return;
			LabelingModelEvent event = new LabelingModelEvent(
					AbstractLabelingModel.this);
			event.setType(LabelingModelEvent.STRUCTURE_CHANGED
					| (isLabel(connection) ? LabelingModelEvent.LABEL_REMOVED
							: LabelingModelEvent.OBSTACLE_REMOVED));
			event.setObstacleOrLabel(connection);
			event.setAdjustmentEnd(false);
			event.setAdjusting(false);
			connection.removeEditPartListener(this);
			GraphicalEditPart gep = (GraphicalEditPart) connection;
			IFigure figure = gep.getFigure();
			figure.removeLayoutListener(this);
			fireLabelingModelEvent(event);
		}
		
		public void sourceConnectionAdded(ConnectionEditPart connection, int index) {
			// ignore
		}
		
		/**
		 * New connections are reported from the target side only; the connection itself gets an
		 * edit-part listener and its figure gets a layout listener, whatever the figure type.
		 */
		public void targetConnectionAdded(ConnectionEditPart connection, int index) {
			boolean isLabel = isLabel(connection);
			boolean isObstacle = isObstacle(connection);
			if (!isLabel && !isObstacle)
				return;
			LabelingModelEvent event = new LabelingModelEvent(
					AbstractLabelingModel.this);
			event.setType(LabelingModelEvent.STRUCTURE_CHANGED
					| (isLabel(connection) ? LabelingModelEvent.LABEL_ADDED
							: LabelingModelEvent.OBSTACLE_ADDED));
			event.setObstacleOrLabel(connection);
			event.setAdjustmentEnd(false);
			event.setAdjusting(false);
			connection.addEditPartListener(this);
			GraphicalEditPart gep = (GraphicalEditPart) connection;
			IFigure figure = gep.getFigure();
			figure.addLayoutListener(this);
			fireLabelingModelEvent(event);
		}
		
		public void invalidate(Connection connection) {
			// ignore
		}

		/**
		 * Acts only on connections that a constraint change has marked, and unmarks them at once,
		 * so one reroute gives at most one event.
		 */
		public void postRoute(Connection connection) {
			EditPart part = (EditPart) contents.getRoot().getViewer()
			.getVisualPartMap().get(connection);
			if (!connectionsToBeRouted.contains(part))
				return;
			connectionsToBeRouted.remove(part);
			// The null check comes after the removal because setConstraint on a connection may
			// have stored null when the figure had no part.
			if (part == null)
				return;
			boolean isObstacle = isObstacle(part);
			if (!isObstacle)
				return;
			// Uses the same gating as the figure case: events are muted during a layout unless the
			// part has children.
			if (rec == 0 || part.getChildren().size() > 0) {
				LabelingModelEvent event = new LabelingModelEvent(
						AbstractLabelingModel.this);
				event
						.setType(LabelingModelEvent.GEOMETRY_CHANGED
								| (isLabel(part) ? LabelingModelEvent.LABEL_MOVED
										: LabelingModelEvent.OBSTACLE_MOVED));
				event.setObstacleOrLabel(part);
				event.setAdjustmentEnd(false);
				event.setAdjusting(false);
				fireLabelingModelEvent(event);
			}
			
		}

		public void remove(Connection connection) {
			// ignore
		}

		public boolean route(Connection connection) {
			// ignore
			return false;
		}

		/**
		 * Marks the connection without any role check; postRoute checks whether it is an obstacle
		 * when the route is done.
		 */
		public void setConstraint(Connection connection, Object constraint) {
			EditPart part = (EditPart) contents.getRoot().getViewer()
					.getVisualPartMap().get(connection);
			connectionsToBeRouted.add(part);
		}
		
	}

	/**
	 * Update counter.
	 */
	private int rec = 0;
	
	/* (non-Javadoc)
	 * @see ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel#beforeLayout(ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout, boolean)
	 */
	@Override
	public void beforeLayout(IlvLabelLayout layout, boolean startFromCurrentState) {
		// The counter is raised before delegating, so callbacks that happen during the superclass
		// step already see a running layout; nested calls keep events muted until every matching
		// afterLayout has run.
		rec++;
		super.beforeLayout(layout, startFromCurrentState);
	}
	
	/* (non-Javadoc)
	 * @see ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel#afterLayout(ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout, ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport, boolean)
	 */
	@Override
	public void afterLayout(IlvLabelLayout layout, IlvLabelLayoutReport report, boolean startedFromCurrentState) {
		// The counter is lowered before delegating, so events raised inside the superclass step
		// are no longer muted.
		rec--;
		super.afterLayout(layout, report, startedFromCurrentState);
	}

	/* (non-Javadoc)
	 * @see ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel#afterAttach(ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout)
	 */
	@Override
	protected void afterAttach(IlvLabelLayout layout) {
		// Annealing layouts attached without a label descriptor provider get the shared default
		// instance; a provider that is already set is kept.
		super.afterAttach(layout);
		if (layout instanceof IlvAnnealingLabelLayout) {
			IlvAnnealingLabelLayout annealingLayout = (IlvAnnealingLabelLayout) layout;
			if (annealingLayout.getLabelDescriptorProvider() == null) {
				annealingLayout.setLabelDescriptorProvider(DefaultAnnealingLabelDescriptorProvider
						.getInstance());
			}
		}
	}
	
}
