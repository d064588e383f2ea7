package ilog.views.eclipse.graphlayout.util;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.Log;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.customizer.IlvGraphLayoutCustomizerUtil;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.osgi.util.NLS;

/**
 * This class is a helper class to get the layout bean property descriptors. It provide the following features:
 * <ul>
 * <li>It provides the property descriptors for a given layout.</li>
 * <li>The introspection of the properties are performed only once for a given class.</li>
 * </ul>
 * 
 */
public final class LayoutPropertyDescriptorProvider {

	/**
	 * Used by {@link #getPropertyDescriptors(Class, int)} and {@link #getIndexedPropertyDescriptors(Class, int)} methods.
	 */
	public static final int GLOBAL_PROPERTIES = 0;

	/**
	 * Used by {@link #getPropertyDescriptors(Class, int)} and {@link #getIndexedPropertyDescriptors(Class, int)} methods.
	 */
	public static final int NODE_PROPERTIES = 1;

	/**
	 * Used by {@link #getPropertyDescriptors(Class, int)} and {@link #getIndexedPropertyDescriptors(Class, int)} methods.
	 */
	public static final int CONNECTION_PROPERTIES = 2;

	/**
	 * Used by {@link #getPropertyDescriptors(Class, int)} and {@link #getIndexedPropertyDescriptors(Class, int)} methods.
	 */
	public static final int NODE_LABEL_PROPERTIES = 3;

	/**
	 * Used by {@link #getPropertyDescriptors(Class, int)} and {@link #getIndexedPropertyDescriptors(Class, int)} methods.
	 */
	public static final int CONNECTION_LABEL_PROPERTIES = 4;

	/**
	 * Each cache maps a class name, as given by Class.getName(), to that class's descriptors
	 * indexed by property name. Keys are names, not Class objects, so two classes with the same
	 * name share one entry.
	 */
	private Map<String, Map<String, PropertyDescriptor>> globalPropertyDescriptors;
	private Map<String, Map<String, PropertyDescriptor>> nodePropertyDescriptors;
	private Map<String, Map<String, PropertyDescriptor>> connectionPropertyDescriptors;
	private Map<String, Map<String, PropertyDescriptor>> nodeLabelPropertyDescriptors;
	private Map<String, Map<String, PropertyDescriptor>> connectionLabelPropertyDescriptors;

	/**
	 * Creates a new instance of <code>LayoutPropertyDescriptorProvider</code>.
	 */
	public LayoutPropertyDescriptorProvider() {
		globalPropertyDescriptors = new HashMap<String, Map<String, PropertyDescriptor>>();
		nodePropertyDescriptors = new HashMap<String, Map<String, PropertyDescriptor>>();
		connectionPropertyDescriptors = new HashMap<String, Map<String, PropertyDescriptor>>();
		nodeLabelPropertyDescriptors = new HashMap<String, Map<String, PropertyDescriptor>>();
		connectionLabelPropertyDescriptors = new HashMap<String, Map<String, PropertyDescriptor>>();
	}

	/**
	 * Returns the property descriptors for a given edit part and a given layout class. If <code>useEditPart</code> is
	 * <code>true</code>, then <code>editPart</code> cannot be <code>null</code> or an <code>IllegalArgumentException</code>
	 * is thrown. <code>editPart</code> can be:
	 * <ul>
	 * <li>A {@link ILayoutNode layout node}: Then the resulting array contains the layout properties
	 * <code>GraphLayout.Node.sectionName.propertyName</code> for properties contained in each <code>sections</code>.</li>
	 * <li>A {@link ILayoutConnection layout connection}: Then the resulting array contains the layout properties
	 * <code>GraphLayout.Link.sectionName.propertyName</code> for properties contained in each <code>sections</code>.</li>
	 * <li>A nodel label: The resulting array contains the layout properties for the node label descriptor.</li>
	 * <li>A connection label: The resulting array contains the layout properties for the connection label descriptor.</li>
	 * </ul>
	 * 
	 * @param layoutClass
	 *            The layout class. If <code>null</code>, an <code>IllegalArgumentException</code> is thrown.
	 * @param editPart
	 *            The edit part.
	 * @param useEditPart
	 *            If <code>true</code>, then will return the properties for the given edit part. If <code>false</code>,
	 *            then returns the global properties .
	 * @return An array of properties. This method cannot return <code>null</code>.
	 * @exception IllegalArgumentException
	 *                If <code>layoutClass</code> is <code>null</code> or <code>editPart</code> is <code>null</code> and
	 *                <code>useEditPart</code> is <code>true</code>.
	 */
	public final PropertyDescriptor[] getPropertyDescriptors(final Class<?> layoutClass,
			final EditPart editPart, final boolean useEditPart) throws IllegalArgumentException {
		Map<String, PropertyDescriptor> map = getIndexedPropertyDescriptors(layoutClass, editPart, useEditPart);
		Collection<PropertyDescriptor> collection = map.values();
		// Array order follows HashMap iteration and is unspecified. An empty map yields an empty
		// array, never null.
		return collection.toArray(new PropertyDescriptor[collection.size()]);
	}

	/**
	 * Returns the property descriptors, indexed by property name, for a given edit part and a given layout class. If
	 * <code>useEditPart</code> is <code>true</code>, then <code>editPart</code> cannot be <code>null</code> or an
	 * <code>IllegalArgumentException</code> is thrown. <code>editPart</code> can be:
	 * <ul>
	 * <li>A {@link ILayoutNode layout node}: Then the resulting map contains the layout properties
	 * <code>GraphLayout.Node.sectionName.propertyName</code> for properties contained in each <code>sections</code>.</li>
	 * <li>A {@link ILayoutConnection layout connection}: Then the resulting map contains the layout properties
	 * <code>GraphLayout.Link.sectionName.propertyName</code> for properties contained in each <code>sections</code>.</li>
	 * <li>A nodel label: The resulting map contains the layout properties for the node label descriptor.</li>
	 * <li>A connection label: The resulting map contains the layout properties for the connection label descriptor.</li>
	 * </ul>
	 * 
	 * @param layoutClass
	 *            The layout class. If <code>null</code>, an <code>IllegalArgumentException</code> is thrown.
	 * @param editPart
	 *            The edit part.
	 * @param useEditPart
	 *            If <code>true</code>, then will return the properties for the given edit part. If <code>false</code>,
	 *            then returns the global properties .
	 * @return A map of property descriptors, indexed by property names. This method cannot return <code>null</code>.
	 * @exception IllegalArgumentException
	 *                If <code>layoutClass</code> is <code>null</code> or <code>editPart</code> is <code>null</code> and
	 *                <code>useEditPart</code> is <code>true</code>, or if the edit part is not recognized.
	 */
	public final Map<String, PropertyDescriptor> getIndexedPropertyDescriptors(final Class<?> layoutClass,
			final EditPart editPart, final boolean useEditPart) throws IllegalArgumentException {
		if (layoutClass == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_NullLayoutClassException);
		}
		if (editPart == null && useEditPart) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_NullEditPartException); 
		}
		// When useEditPart is false the edit part is ignored, even if it is null.
		if (! useEditPart) {
			return getIndexedPropertyDescriptors(layoutClass, GLOBAL_PROPERTIES);
		}
		// The tests run in this order and the first match wins. A part that matches none of them
		// falls through to the exception below.
		if (LayoutUtil.isNode(editPart)) {
			return getIndexedPropertyDescriptors(layoutClass, NODE_PROPERTIES);
		} else if (LayoutUtil.isConnection(editPart)) {
			return getIndexedPropertyDescriptors(layoutClass, CONNECTION_PROPERTIES);
		} else if (LayoutUtil.isNodeLabel(editPart)) {
			return getIndexedPropertyDescriptors(layoutClass, NODE_LABEL_PROPERTIES);
		} else if (LayoutUtil.isConnectionLabel(editPart)) {
			return getIndexedPropertyDescriptors(layoutClass, CONNECTION_LABEL_PROPERTIES);
		}
		throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_UnrcognizedEditPartException); 
	}

	/**
	 * Returns whether or not the given property descriptor type is correct. 
	 * @param propertyType The property descriptor type.
	 * @return <code>true</code> if the given property descriptor type is correct.
	 */
	private boolean isPropertyTypeCorrect(int propertyType) {
		// This relies on the five type constants forming the contiguous range 0 to 4. A new type
		// must extend this range, or it is rejected here before it reaches the switch.
		if (propertyType >= GLOBAL_PROPERTIES && propertyType <= CONNECTION_LABEL_PROPERTIES) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the property descriptors for a given property descriptor type and a given layout class.
	 * 
	 * @param layoutClass
	 *            The layout class. If <code>null</code>, an <code>IllegalArgumentException</code> is thrown.
	 * @param propertyType One of the values listed below:
	 * <ul>
	 * <li>{@link #GLOBAL_PROPERTIES}: Returns the global properties of the layout class.</li>
	 * <li>{@link #NODE_PROPERTIES}: Returns the node properties of the layout class.</li>
	 * <li>{@link #CONNECTION_PROPERTIES}: Returns the connection properties of the layout class.</li>
	 * <li>{@link #NODE_LABEL_PROPERTIES}: Returns the node label properties of the layout class.</li>
	 * <li>{@link #CONNECTION_LABEL_PROPERTIES}: Returns the connection label properties of the layout class.
	 * </li>
	 * </ul>
	 * @return An array of properties. This method cannot return <code>null</code>.
	 * @exception IllegalArgumentException
	 *                If <code>layoutClass</code> is <code>null</code> or <code>propertyType</code> is not correct.
	 */
	public final PropertyDescriptor[] getPropertyDescriptors(final Class<?> layoutClass,
			final int propertyType) throws IllegalArgumentException {
		Map<String, PropertyDescriptor> map = getIndexedPropertyDescriptors(layoutClass, propertyType);
		Collection<PropertyDescriptor> collection = map.values();
		return collection.toArray(new PropertyDescriptor[collection.size()]);
	}
	
	/**
	 * Returns the property descriptors, indexed by property name, for a given property descriptor type and a given layout class.
	 * 
	 * @param layoutClass
	 *            The layout class. If <code>null</code>, an <code>IllegalArgumentException</code> is thrown.
	 * @param propertyType One of the values listed below:
	 * <ul>
	 * <li>{@link #GLOBAL_PROPERTIES}: Returns the global properties of the layout class.</li>
	 * <li>{@link #NODE_PROPERTIES}: Returns the node properties of the layout class.</li>
	 * <li>{@link #CONNECTION_PROPERTIES}: Returns the connection properties of the layout class.</li>
	 * <li>{@link #NODE_LABEL_PROPERTIES}: Returns the node label properties of the layout class.</li>
	 * <li>{@link #CONNECTION_LABEL_PROPERTIES}: Returns the connection label properties of the layout class.
	 * </li>
	 * </ul>
	 * @return A map of property descriptors, indexed by property names. This method cannot return <code>null</code>.
	 * @exception IllegalArgumentException
	 *                If <code>layoutClass</code> is <code>null</code> or <code>propertyType</code> is not correct.
	 */
	public final Map<String, PropertyDescriptor> getIndexedPropertyDescriptors(final Class<?> layoutClass,
			final int propertyType) throws IllegalArgumentException {
		if (layoutClass == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_NullLayoutClassException);
		}
		if (! isPropertyTypeCorrect(propertyType)) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_InvalidPropertyTypeException);
		}
		final Map<String, Map<String, PropertyDescriptor>> propertyDescriptors;
		switch (propertyType) {
		case GLOBAL_PROPERTIES: {
			propertyDescriptors = globalPropertyDescriptors;
			String className = layoutClass.getName();
			if (! propertyDescriptors.containsKey(className)) {
				// When introspection fails, getGlobalPropertyDescriptors returns an empty map, and
				// that empty map is cached too. A class that failed is not introspected again
				// until dispose() clears the caches.
				propertyDescriptors.put(className, getGlobalPropertyDescriptors(layoutClass));
			}
			break;
		}
		case NODE_PROPERTIES: {
			// Node and connection properties exist only for IlvGraphLayout subclasses. Other
			// classes are rejected here, before the unchecked cast below.
			if (! IlvGraphLayout.class.isAssignableFrom(layoutClass)) {
				throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_NotIlvGraphLayoutException); 
			}
			propertyDescriptors = nodePropertyDescriptors;
			String className = layoutClass.getName();
			if (! propertyDescriptors.containsKey(className)) {
				// The cast is unchecked, but the isAssignableFrom test above guarantees it holds.
				propertyDescriptors.put(className, getNodePropertyDescriptors((Class<? extends IlvGraphLayout>) layoutClass));
			}
			break;
		}
		case CONNECTION_PROPERTIES: {
			if (! IlvGraphLayout.class.isAssignableFrom(layoutClass)) {
				throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_NotIlvGraphLayoutException); 
			}
			propertyDescriptors = connectionPropertyDescriptors;
			String className = layoutClass.getName();
			if (! propertyDescriptors.containsKey(className)) {
				propertyDescriptors.put(className, getConnectionPropertyDescriptors((Class<? extends IlvGraphLayout>) layoutClass));
			}
			break;
		}
		case NODE_LABEL_PROPERTIES: {
			propertyDescriptors = nodeLabelPropertyDescriptors;
			// The check runs before the cache lookup, so a class that is not an IlvLabelLayout
			// never gets an entry.
			if (! IlvLabelLayout.class.isAssignableFrom(layoutClass)) {
				throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_NotIlvLabelLayoutException); 
			}
			String className = layoutClass.getName();
			if (! propertyDescriptors.containsKey(className)) {
				// getLabelDescriptorClass throws for any label layout that is not an annealing
				// one, and it does so before anything is put. No entry is cached for such a class,
				// so every call throws again.
				Class<?> descriptorClass = getLabelDescriptorClass((Class<? extends IlvLabelLayout>) layoutClass, propertyType);
				propertyDescriptors.put(className, getIndexedLabelDescriptorPropertyDescriptors(descriptorClass));
			}
			break;
		}
		case CONNECTION_LABEL_PROPERTIES: {
			propertyDescriptors = connectionLabelPropertyDescriptors;
			if (! IlvLabelLayout.class.isAssignableFrom(layoutClass)) {
				throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_NotIlvLabelLayoutException); 
			}
			String className = layoutClass.getName();
			if (! propertyDescriptors.containsKey(className)) {
				Class<?> descriptorClass = getLabelDescriptorClass((Class<? extends IlvLabelLayout>) layoutClass, propertyType);
				propertyDescriptors.put(className, getIndexedLabelDescriptorPropertyDescriptors(descriptorClass));
			}
			break;
		}
		// This is unreachable while isPropertyTypeCorrect and the cases agree. It fails loudly if
		// a new type passes the range check without a case of its own.
		default: throw new AssertionError("Invalid property descriptor type.");
		}
		// This returns the cached map itself, not a copy. A caller that modifies it changes what
		// later calls receive for the same class name and type.
		return propertyDescriptors.get(layoutClass.getName());
	}
	
	/**
	 * Returns the property descriptors of the given label descriptor class. Supposed to be a LayoutLabelDescriptor
	 * or annealing one.
	 * @param descriptorClass The label descriptor class, e.g {@link IlvAnnealingPointLabelDescriptor} or
	 * {@link IlvAnnealingPolylineLabelDescriptor}.
	 * @return An array of property descriptors. This method cannot return <code>null</code>.
	 * @exception IllegalArgumentException If the descriptor class is <code>null</code>.
	 */
	public final PropertyDescriptor[] getLabelDescriptorPropertyDescriptors(
			final Class<?> descriptorClass) {
		Map<String, PropertyDescriptor> map = getIndexedLabelDescriptorPropertyDescriptors(descriptorClass);
		Collection<PropertyDescriptor> collection = map.values();
		return collection.toArray(new PropertyDescriptor[collection.size()]);
	}
	
	/**
	 * Returns the property descriptors, indexed by property name, of the given label descriptor class. Supposed to be a LayoutLabelDescriptor
	 * or annealing one.
	 * @param descriptorClass The label descriptor class, e.g {@link IlvAnnealingPointLabelDescriptor} or
	 * {@link IlvAnnealingPolylineLabelDescriptor}.
	 * @return A map of property descriptors, indexed by property names. This method cannot return <code>null</code>.
	 * @exception IllegalArgumentException If the descriptor class is <code>null</code>.
	 */
	public final Map<String, PropertyDescriptor> getIndexedLabelDescriptorPropertyDescriptors(
			final Class<?> descriptorClass) {
		// This provider does not cache the result of this method. Each call introspects the class
		// and builds a new map.
		if (descriptorClass == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_NullLabelDescriptorClassException);
		}
		BeanInfo beanInfo;
		try {
			beanInfo = Introspector.getBeanInfo(descriptorClass);
		} catch (IntrospectionException exception) {
			Log.error(GraphLayoutPlugin.getDefault(),
			          43,
			          NLS.bind(GraphLayoutMessages.LayoutPropertyDescriptorProvider_IntrospectionException,
			                                  descriptorClass.getSimpleName()), exception);
			// An introspection failure is logged and answered with an empty map rather than an
			// exception, so callers see a class with no properties.
			return new HashMap<String, PropertyDescriptor>();
		}
		PropertyDescriptor[] descriptorArray = beanInfo.getPropertyDescriptors();
		// The map is keyed by descriptor name. If two descriptors share a name, the later one
		// replaces the earlier.
		Map<String, PropertyDescriptor> map = new HashMap<String, PropertyDescriptor>(descriptorArray.length);
		for (PropertyDescriptor propertyDescriptor : descriptorArray) {
			if (propertyDescriptor != null) {
				map.put(propertyDescriptor.getName(), propertyDescriptor);
			}
		}
		return map;
	}
	
	/**
	 * Returns the property descriptors of a graph layout.
	 * @param layoutClass The graph layout class.
	 * @return A map of property descriptors, indexed by property names. This method cannot return <code>null</code>.
	 */
	private Map<String, PropertyDescriptor> getGlobalPropertyDescriptors(final Class<?> layoutClass) {
		// Callers check for null before calling. This assert only fires when assertions are
		// enabled.
		assert (layoutClass != null) : "The layout class must not be null."; 
		// Compute all the bean property descriptors.
		try {
			PropertyDescriptor[] descriptors = Introspector.getBeanInfo(layoutClass).getPropertyDescriptors();
			Map<String, PropertyDescriptor> map = new HashMap<String, PropertyDescriptor>(descriptors.length);
			for (PropertyDescriptor propertyDescriptor : descriptors) {
				if (propertyDescriptor != null) {
					map.put(propertyDescriptor.getName(), propertyDescriptor);
				}
			}
			return map;
		} catch (IntrospectionException exception) {
			Log.error(GraphLayoutPlugin.getDefault(),
			          43,
					  NLS.bind(GraphLayoutMessages.LayoutPropertyDescriptorProvider_IntrospectionException,
					                          layoutClass.getSimpleName()), exception);
		} catch (IllegalArgumentException exception) {
			Log.error(GraphLayoutPlugin.getDefault(),
			          44,
					  exception.getLocalizedMessage(), exception);
		}
		return new HashMap<String, PropertyDescriptor>();
	}
	
	/**
	 * Returns the bean property descriptors for nodes.
	 * @param layoutClass The graph layout class.
	 * @return A map of property descriptors, indexed by property names. This method cannot return <code>null</code>.
	 */
	private Map<String, PropertyDescriptor> getNodePropertyDescriptors(final Class<? extends IlvGraphLayout> layoutClass) {
		assert (layoutClass != null) : "The layout class must not be null."; 
		// Compute the node bean property descriptors.
		Map<String, PropertyDescriptor> map = new HashMap<String, PropertyDescriptor>();
		for (String propertyName : IlvGraphLayoutCustomizerUtil.getNodePropertyNames(layoutClass)) {
			PropertyDescriptor propertyDescriptor = IlvGraphLayoutCustomizerUtil.getNodePropertyDescriptor(
					propertyName, layoutClass);
			if (propertyDescriptor != null) {
				// The key is the descriptor's own name, not the listed propertyName, so lookups
				// match what getName() returns. Listed names that yield no descriptor are skipped.
				map.put(propertyDescriptor.getName(), propertyDescriptor);
			}
		}
		return map;
	}

	/**
	 * Returns the property descriptors for connections.
	 * @param layoutClass The graph layout class.
	 * @return A map of property descriptors, indexed by property names. This method cannot return <code>null</code>.
	 */
	private Map<String, PropertyDescriptor> getConnectionPropertyDescriptors(final Class<? extends IlvGraphLayout> layoutClass) {
		assert (layoutClass != null) : "The layout class must not be null."; 
		// Compute the link bean property descriptors.
		Map<String, PropertyDescriptor> map = new HashMap<String, PropertyDescriptor>();
		for (String propertyName : IlvGraphLayoutCustomizerUtil.getLinkPropertyNames(layoutClass)) {
			PropertyDescriptor propertyDescriptor = IlvGraphLayoutCustomizerUtil.getLinkPropertyDescriptor(
					propertyName, layoutClass);
			if (propertyDescriptor != null) {
				map.put(propertyDescriptor.getName(), propertyDescriptor);
			}
		}
		return map;
	}
	
	/**
	 * Returns the label descriptor class according to the label layout and the property type.
	 * Only annealing label layouts are supported:
	 * <ul>
	 * <li>{@link IlvAnnealingPointLabelDescriptor} for node labels.</li>
	 * <li>{@link IlvAnnealingPolylineLabelDescriptor} for connection labels.</li>
	 * </ul>
	 * @param labelLayoutClass The label layout class.
	 * @param propertyType {@link #NODE_LABEL_PROPERTIES} or {@link #CONNECTION_LABEL_PROPERTIES}.
	 * @return The descriptor class.
	 * @exception IllegalArgumentException If the property type is not correct, or if the label layout class
	 * has no label descriptor class.
	 */
	private Class<?> getLabelDescriptorClass(final Class<? extends IlvLabelLayout> labelLayoutClass,
			                                         int propertyType) {
		assert labelLayoutClass != null : "The label layout class must not be null.";
		// Only the two label types have a descriptor class; GLOBAL_PROPERTIES, NODE_PROPERTIES and
		// CONNECTION_PROPERTIES are rejected here.
		if (propertyType != NODE_LABEL_PROPERTIES && propertyType != CONNECTION_LABEL_PROPERTIES) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_InvalidLabelPropertyTypeException);
		}

		// Special cases.
		if (IlvAnnealingLabelLayout.class.isAssignableFrom(labelLayoutClass)) {
			// Annealing label layouts, including subclasses, map node labels to point descriptors
			// and connection labels to polyline descriptors.
			switch (propertyType) {
			case NODE_LABEL_PROPERTIES: return IlvAnnealingPointLabelDescriptor.class;
			case CONNECTION_LABEL_PROPERTIES: return IlvAnnealingPolylineLabelDescriptor.class;
			default: // Nothing to do.
			}
		}
		// Default.
		final String messagePattern;
		// Any other label layout reaches this point and always throws. The message names the class
		// and tells whether node or connection labels were requested.
		switch (propertyType) {
		case NODE_LABEL_PROPERTIES:
			messagePattern = GraphLayoutMessages.LayoutPropertyDescriptorProvider_NoNodeLabelPropertiesException;
			break;
		case CONNECTION_LABEL_PROPERTIES:
			messagePattern = GraphLayoutMessages.LayoutPropertyDescriptorProvider_NoConnectionLabelProperties;
			break;
		default: throw new AssertionError("Invalid property type.");
		}
		throw new IllegalArgumentException(NLS.bind(messagePattern, labelLayoutClass.getSimpleName()));
	}

	/**
	 * Returns the property descriptor for a given layout class and a given property name.
	 * 
	 * @param layoutClass The graph layout class or label layout class.
	 * @param propertyName The property name, which must correspond to a property of the node, the connection or the
	 * label of the layout class.
	 * @throws IllegalArgumentException If the layout class is <code>null</code>, or if the property name is <code>null</code> or
	 * empty, or if the property name does not correspond to any property of the given layout.
	 * @return The property descriptor.
	 */
	public PropertyDescriptor getPropertyDescriptor(final Class<?> layoutClass,
			                                        final String propertyName) {
		if (layoutClass == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_NullLayoutClassException);
		}
		// An empty name is rejected up front rather than searched for.
		if (propertyName == null || propertyName.length() == 0) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutPropertyDescriptorProvider_EmptyPropertyNameErrorMessage);
		}
		final int[] propertyDescriptorTypes;
		if (IlvLabelLayout.class.isAssignableFrom(layoutClass)) {
			propertyDescriptorTypes = new int[] { GLOBAL_PROPERTIES, NODE_LABEL_PROPERTIES, CONNECTION_LABEL_PROPERTIES };
		} else {
			propertyDescriptorTypes = new int[] { GLOBAL_PROPERTIES, NODE_PROPERTIES, CONNECTION_PROPERTIES };
		}
		// Types are searched in array order and the first match wins, so a global property shadows
		// a node, connection or label property with the same name. A type that cannot serve the
		// class throws unless the name was already found among the global properties. A class that
		// is not an IlvGraphLayout fails at NODE_PROPERTIES, and a label layout that is not
		// annealing fails at NODE_LABEL_PROPERTIES.
		for (int propertyDescriptorType : propertyDescriptorTypes) {
			for (PropertyDescriptor propertyDescriptor : getPropertyDescriptors(layoutClass, propertyDescriptorType)) {
				if (propertyName.equals(propertyDescriptor.getName())) {
					return propertyDescriptor;
				}
			}
		}
		throw new IllegalArgumentException(NLS.bind(GraphLayoutMessages.LayoutPropertyDescriptorProvider_InvalidPropertyNameErrorMessage,
		                                                                  layoutClass.getName(), propertyName));
	}
	
	/**
	 * Disposes this object and clear all cache.
	 */
	public void dispose() {
		// The maps are cleared, not released, so the provider stays usable after dispose(). Later
		// calls rebuild the caches on demand.
		globalPropertyDescriptors.clear();
		nodePropertyDescriptors.clear();
		connectionPropertyDescriptors.clear();
		nodeLabelPropertyDescriptors.clear();
		connectionLabelPropertyDescriptors.clear();
	}
}
