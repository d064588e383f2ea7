/*
 * Finds the ILayoutSource that governs a GEF edit part or a model object, and reads or writes
 * layout properties through reflection. A layout source is obtained by adapting a
 * GraphicalEditPart to ILayoutSource. A node defers to its parent, a connection to the common
 * ancestor of its two ends, and a label to the node or connection it names as its obstacle. The
 * classification helpers isNode, isConnection and isLabel choose which of these routes applies.
 * Property access first decides whether a property is local, then invokes the descriptor's getter
 * or setter on the layout or on the label's annealing descriptor.
 */
package ilog.views.eclipse.graphlayout.util;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphModel;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.labellayout.ILabelEditPart;
import ilog.views.eclipse.graphlayout.labellayout.IObstacleEditPart;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.customizer.IlvGraphLayoutCustomizerUtil;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.osgi.util.NLS;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
public final class LayoutUtil {

	/**
	 * Unlike the other lookups, this one throws instead of returning null when the model object
	 * has no registered edit part that adapts to a layout source.
	 */
	public static ILayoutSource getLayoutSource(EditPartViewer viewer,
			Object modelObject) {

		if (viewer == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullViewerException);
		if (modelObject == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullModelObjectException);
		if (!isLayoutSourceImpl(viewer, modelObject))
			throw new IllegalArgumentException(
					NLS.bind(
							GraphLayoutMessages.LayoutUtil_ModelObjectNotReferencedByALayoutSourceException,
							modelObject));

		return getLayoutSourceImpl(viewer, modelObject);
	}

	private static ILayoutSource getLayoutSourceImpl(EditPartViewer viewer,
			Object modelObject) {

		// The viewer's registry maps model objects to their edit parts.
		Object editPart = viewer.getEditPartRegistry().get(modelObject);

		// Only grapher edit parts are adapted on this path; any other edit part type, or an
		// unregistered model object, gives null.
		if (!(editPart instanceof IGrapherEditPart))
			return null;

		return getLayoutSourceImpl((IGrapherEditPart) editPart);
	}

	public static ILayoutSource getLayoutSource(GraphicalEditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		return getLayoutSourceImpl(editPart);
	}

	public static ILayoutSource getLayoutSourceFromNode(NodeEditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		// A node is laid out by its container, so the source comes from the parent edit part; a
		// parent that is not graphical gives null.
		if (editPart.getParent() instanceof GraphicalEditPart)
			return getLayoutSourceImpl((GraphicalEditPart) editPart.getParent());

		return null;
	}

	public static ILayoutSource getLayoutSourceFromConnection(
			ConnectionEditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		// A connection belongs to the edit part that GraphModel returns as the lowest common
		// ancestor of its source and target, so edges that cross subgraphs go to the enclosing
		// container.
		EditPart lowestCommonAncestor = GraphModel.getLowestCommonAncestor(
				editPart.getSource(), editPart.getTarget());

		if (!(lowestCommonAncestor instanceof GraphicalEditPart))
			return null;

		return lowestCommonAncestor != null ? getLayoutSourceImpl((GraphicalEditPart) lowestCommonAncestor)
				: null;
	}

	public static ILayoutSource getLayoutSourceFromLabel(
			ILabelEditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		// The obstacle is expected to be an edit part, which is what makes the NodeEditPart and
		// ConnectionEditPart casts below valid.
		assert editPart.getRelatedObstacle() == null || editPart.getRelatedObstacle() instanceof EditPart;
		IObstacleEditPart obstacle = editPart.getRelatedObstacle();

		if (obstacle == null)
			return null;

		// Node is tested first; isNode already returns false for a node part that is also a
		// ConnectionEditPart, so such a part reaches the connection branch.
		if (isNode(obstacle))
			return getLayoutSourceFromNode((NodeEditPart) obstacle);
		else if (isConnection(obstacle))
			return getLayoutSourceFromConnection((ConnectionEditPart) obstacle);

		return null;
	}

	private static ILayoutSource getLayoutSourceImpl(GraphicalEditPart editPart) {
		// Adapter lookup; the cast succeeds whenever getAdapter returns null or an ILayoutSource.
		return (ILayoutSource) editPart
				.getAdapter(ILayoutSource.class);
	}

	public static ILayoutSource getTopLevelLayoutSource(
			GraphicalEditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		return getTopLevelLayoutSourceImpl(editPart);
	}

	/**
	 * Climbs from the edit part toward the root and returns the first layout source flagged
	 * top-level. For example, node N inside subgraph S (non-top-level source) inside diagram D
	 * (top-level source) resolves to D's source. Reaching the root without one gives null.
	 */
	private static ILayoutSource getTopLevelLayoutSourceImpl(
			GraphicalEditPart editPart) {

		if (isLayoutSourceImpl(editPart)) {
			ILayoutSource layoutSource = getLayoutSourceImpl(editPart);

			if (layoutSource.isTopLevel())
				return layoutSource;
		}

		if (editPart.getParent() == null)
			return null;

		// Assumes every ancestor is a GraphicalEditPart; a non-graphical parent makes this cast
		// throw ClassCastException.
		return getTopLevelLayoutSourceImpl((GraphicalEditPart) editPart
				.getParent());
	}

	public static boolean isLayoutSource(EditPartViewer viewer,
			Object modelObject) {

		if (viewer == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullViewerException);
		if (modelObject == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullModelObjectException);

		return isLayoutSourceImpl(viewer, modelObject);
	}

	private static boolean isLayoutSourceImpl(EditPartViewer viewer,
			Object modelObject) {

		// containsKey is tested before get, so an unregistered model object gives false rather
		// than going on to the instanceof test with null.
		if (!viewer.getEditPartRegistry().containsKey(modelObject))
			return false;

		Object editPart = viewer.getEditPartRegistry().get(modelObject);

		if (!(editPart instanceof GraphicalEditPart))
			return false;

		return getLayoutSourceImpl((GraphicalEditPart) editPart) != null;
	}

	public static boolean isLayoutSource(EditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		return isLayoutSourceImpl(editPart);
	}

	private static boolean isLayoutSourceImpl(EditPart editPart) {

		if (!(editPart instanceof GraphicalEditPart))
			return false;

		return getLayoutSourceImpl((GraphicalEditPart) editPart) != null;
	}

	/**
	 * True when some ancestor, starting at the parent and not the edit part itself, has a layout
	 * source that is both top-level and recursive. The search stops with false at the root.
	 */
	public static boolean isRecursiveLayoutSourceChild(
			GraphicalEditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		if (editPart.getParent() == null)
			return false;

		ILayoutSource parentLayoutSource = getLayoutSourceImpl((GraphicalEditPart) editPart
				.getParent());

		if (parentLayoutSource != null && parentLayoutSource.isTopLevel()
				&& parentLayoutSource.isRecursive()) {
			return true;
		}

		return isRecursiveLayoutSourceChild((GraphicalEditPart) editPart
				.getParent());
	}

	/**
	 * Any NodeEditPart counts as a node, with two exceptions: a grapher edit part counts only when
	 * it is not top-level, so a nested subgraph is a node and the outermost graph is not. A plain
	 * NodeEditPart that is also a ConnectionEditPart counts as a connection instead.
	 */
	public static boolean isNode(EditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		if (!(editPart instanceof NodeEditPart))
			return false;
		else {
			if (editPart instanceof IGrapherEditPart) {
				return !((IGrapherEditPart) editPart).isTopLevel();
			} else
				return !(editPart instanceof ConnectionEditPart);
		}
	}

	public static boolean isConnection(EditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		return editPart instanceof ConnectionEditPart;
	}

	public static boolean isLabel(EditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		return editPart instanceof ILabelEditPart;
	}

	public static boolean isNodeLabel(EditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		// A non-label gives false, but a label with no related obstacle is treated as malformed
		// and throws.
		if (!isLabel(editPart))
			return false;

		IObstacleEditPart obstacle = ((ILabelEditPart) editPart)
				.getRelatedObstacle();

		if (obstacle == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullObstacleException);

		assert obstacle instanceof EditPart;

		return isNode(obstacle);
	}

	public static boolean isConnectionLabel(EditPart editPart) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		// Follows the same rules as isNodeLabel, but tests the obstacle with isConnection.
		if (!isLabel(editPart))
			return false;

		IObstacleEditPart obstacle = ((ILabelEditPart) editPart)
				.getRelatedObstacle();

		if (obstacle == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullObstacleException);

		assert obstacle instanceof EditPart;

		return isConnection(obstacle);
	}

	/**
	 * A property whose read method is not declared by a graph layout or label
	 * layout class is local. A property declared by such a class is local
	 * only if it is a node or link property.
	 * 
	 * @param descriptor
	 *            property descriptor
	 * @return <code>true</code> if the property is local, <code>false</code>
	 *         otherwise
	 */
	public static boolean isLocalProperty(PropertyDescriptor descriptor) {

		if (descriptor == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullPropertyException);

		// Locality depends on the class that declares the getter, so a property inherited from a
		// layout class is judged as belonging to that class.
		Class clazz = descriptor.getReadMethod().getDeclaringClass();

		if (IlvGraphLayout.class.isAssignableFrom(clazz)
				|| IlvLabelLayout.class.isAssignableFrom(clazz)) {
			// On a graph or label layout, only node and link properties are local, that is, stored
			// per element; any other layout property applies to the whole layout.
			if (IlvGraphLayoutCustomizerUtil.isNodeProperty(
					descriptor.getName(),
					descriptor.getReadMethod().getDeclaringClass())
					|| IlvGraphLayoutCustomizerUtil.isLinkProperty(
							descriptor.getName(),
							descriptor.getReadMethod().getDeclaringClass()))
				return true;
			else
				return false;
		} else
			return true;
	}

	/**
	 * Same as getLayoutSource(EditPart, boolean), with the locality taken
	 * from the given property descriptor.
	 */
	public static ILayoutSource getLayoutSource(EditPart editPart,
			PropertyDescriptor descriptor) {

		// A null descriptor throws from isLocalProperty before the edit part is checked.
		return getLayoutSource(editPart, isLocalProperty(descriptor));
	}

	/**
	 * Retrieve the layout source corresponding to a property. For a non-local
	 * property of a grapher edit part, it returns the edit part's own layout
	 * source; otherwise it returns the layout source of the container of the
	 * node, connection or label.
	 * 
	 * @param editPart
	 *            associated edit part
	 * @param isLocalProperty
	 *            true if we are initializing a local property of editPart
	 * @return the layout source associated with editPart
	 */
	public static ILayoutSource getLayoutSource(EditPart editPart,
			boolean isLocalProperty) {

		if (editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullEditPartException);

		ILayoutSource layoutSource = null;
		// A global property of a grapher is held by the grapher's own layout source. Otherwise the
		// element's container is used: for a local property of a nested subgraph grapher, isNode
		// is true, so the parent's source is returned.
		if (!isLocalProperty && (editPart instanceof IGrapherEditPart)) { // own layout source of the grapher
			layoutSource = getLayoutSource((IGrapherEditPart) editPart);
		} else {
			if (isNode(editPart)) {
				layoutSource = getLayoutSourceFromNode((NodeEditPart) editPart);
			} else if (isConnection(editPart)) {
				layoutSource = getLayoutSourceFromConnection((ConnectionEditPart) editPart);
			} else if (isLabel(editPart)) {
				layoutSource = getLayoutSourceFromLabel((ILabelEditPart) editPart);
			}
		}
		// Null when the edit part is none of node, connection or label, or when its route finds no
		// source.
		return layoutSource;
	}

	public static Object getPropertyValue(Object layout,
			PropertyDescriptor descriptor, EditPart editPart)
			throws InvocationTargetException, IllegalArgumentException,
			IllegalAccessException {

		if (layout == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullLayoutException);
		if (descriptor == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullPropertyException);

		boolean isLocalProperty = isLocalProperty(descriptor);
		// A local property needs the element whose value is read, so a null edit part is rejected
		// only in that case.
		if (isLocalProperty && editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_GetLocalPropertyNullEditPartException);

		// A local property of a label layout is read from the label's
		// descriptor
		if (isLocalProperty
				&& !IlvGraphLayout.class.isAssignableFrom(layout.getClass())) {
			// For a label layout, the annealing implementation is assumed; a different
			// IlvLabelLayout subclass makes the cast below throw ClassCastException.
			if (IlvLabelLayout.class.isAssignableFrom(layout.getClass())) {

				if (!(editPart instanceof ILabelEditPart))
					throw new IllegalArgumentException(
							GraphLayoutMessages.LayoutUtil_NotILabelEditPartException);

				IlvAnnealingLabelDescriptor labelDescriptor = ((IlvAnnealingLabelLayout) layout)
						.getLabelDescriptor(editPart);

				if (labelDescriptor == null)
					throw new IllegalArgumentException(
							GraphLayoutMessages.LayoutUtil_NoLabelDescriptorException);

				// The getter is invoked on the per-label descriptor without arguments, because the
				// descriptor already identifies the label.
				return descriptor.getReadMethod().invoke(labelDescriptor);
			} else
				throw new IllegalArgumentException(
						NLS.bind(
								GraphLayoutMessages.LayoutUtil_UnrecognizedLayoutException,
								layout.getClass().getName()));
		} else {
			// A local graph layout getter takes the element as its single argument, as in a call
			// like get(node); a global getter takes none. Exceptions thrown inside the getter
			// surface as InvocationTargetException.
			return descriptor.getReadMethod().invoke(layout,
					isLocalProperty ? new Object[] { editPart }
							: new Object[] {});
		}
	}

	/**
	 * Mirrors getPropertyValue but uses the write method, passing the value as the last argument.
	 */
	public static void setPropertyValue(Object layout,
			PropertyDescriptor descriptor, EditPart editPart, Object value)
			throws InvocationTargetException, IllegalArgumentException,
			IllegalAccessException {

		if (layout == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullLayoutException);
		if (descriptor == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_NullPropertyException);

		boolean isLocalProperty = isLocalProperty(descriptor);
		// For a global property, the edit part may be null and is ignored.
		if (isLocalProperty && editPart == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutUtil_SetLocalPropertyNullEditPartException);

		if (isLocalProperty
				&& !IlvGraphLayout.class.isAssignableFrom(layout.getClass())) {
			if (IlvLabelLayout.class.isAssignableFrom(layout.getClass())) {

				if (!(editPart instanceof ILabelEditPart))
					throw new IllegalArgumentException(
							GraphLayoutMessages.LayoutUtil_NotILabelEditPartException);

				IlvAnnealingLabelDescriptor labelDescriptor = ((IlvAnnealingLabelLayout) layout)
						.getLabelDescriptor(editPart);

				if (labelDescriptor == null)
					throw new IllegalArgumentException(
							GraphLayoutMessages.LayoutUtil_NoLabelDescriptorException);

				// The label descriptor's setter receives only the value.
				descriptor.getWriteMethod().invoke(labelDescriptor, value);
			} else
				throw new IllegalArgumentException(
						NLS.bind(
								GraphLayoutMessages.LayoutUtil_UnrecognizedLayoutException,
								layout.getClass().getName()));
		} else {
			// A local setter receives the element followed by the value; a global setter receives
			// the value alone.
			descriptor
					.getWriteMethod()
					.invoke(
							layout,
							isLocalProperty ? new Object[] { editPart, value }
									: new Object[] { value });
		}
	}

	/**
	 * Blocks instantiation, since every member is static.
	 */
	private LayoutUtil() {
		// Private constructor
	}

}
