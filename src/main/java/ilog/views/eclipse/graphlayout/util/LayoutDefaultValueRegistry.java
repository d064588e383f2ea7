package ilog.views.eclipse.graphlayout.util;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.Log;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.osgi.util.NLS;

/**
 * Registry holding default values for properties of concrete Layout engines.
 * <p>
 */
public class LayoutDefaultValueRegistry {

	/**
	 * Default for autoCorrect; with it on, add() checks each value against the property's type and
	 * converts numbers to that type.
	 */
	private static final boolean DEFAULT_AUTO_CORRECT = true;

	/**
	 * Key for defaults registered without an edit part class. Lookups try it after the specific
	 * type. No Java class name can equal "-1", so it never clashes with a real type.
	 */
	private static final String UNDEFINED_EDIT_PART_TYPE_ID = "-1"; //$NON-NLS-1$  

	/**
	 * Edit part type identifier -> layout class name -> property name -> default value. Keys are
	 * class names, so same-named classes from different class loaders share entries.
	 */
	private Map<String, Map<String, Map<String, Object>>> registry;

	private boolean autoCorrect = DEFAULT_AUTO_CORRECT;

	/**
	 * Standard constructor.
	 */
	public LayoutDefaultValueRegistry() {
		this.registry = new HashMap<String, Map<String, Map<String, Object>>>();
	}

	/**
	 * Release used resources.
	 */
	public void dispose() {
		registry.clear();
	}

	/**
	 * Gets the flag indicating whether automatic correction is enabled.
	 * @return the flag indicating whether automatic correction is enabled
	 */
	public boolean isAutoCorrect() {
		return autoCorrect;
	}

	/**
	 * Sets the flag indicating whether automatic correction is enabled.
	 * @param autoCorrect the flag indicating whether automatic correction is
	 *            enabled
	 */
	public void setAutoCorrect(boolean autoCorrect) {
		this.autoCorrect = autoCorrect;
	}

	/**
	 * Register a default value of a property of the given Layout class.
	 * @param layoutClass Layout class
	 * @param propertyName property name
	 * @param value the default value
	 */
	public void add(Class<?> layoutClass, String propertyName, Object value) {
		add(null, layoutClass, propertyName, value);
	}

	/**
	 * Register a default value of a property of the given Layout class when
	 * used with the given edited object type.
	 * @param editPartClass (graph) edit part class
	 * @param layoutClass Layout class
	 * @param propertyName property name
	 * @param value the default value
	 */
	public void add(Class<? extends EditPart> editPartClass, Class<?> layoutClass, String propertyName, Object value) {
		if (layoutClass == null)
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullLayoutClassException);

		if ((propertyName == null) || (propertyName.length() == 0))
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutDefaultValueProvider_NullOrEmptyPropertyNameException);

		// A null edit part class registers a general default that applies to every edit part type.
		String editPartClassIdentifier = getTypeIdentifier(editPartClass);

		// Inner maps are created on demand; remove() prunes them again once they are empty.
		if (!registry.containsKey(editPartClassIdentifier))
			registry.put(editPartClassIdentifier, new HashMap<String, Map<String, Object>>());

		Map<String, Map<String, Object>> layoutRegistry = registry.get(editPartClassIdentifier);

		if (!layoutRegistry.containsKey(layoutClass.getName()))
			layoutRegistry.put(layoutClass.getName(), new HashMap<String, Object>());

		Map<String, Object> propertyRegistry = layoutRegistry.get(layoutClass.getName());

		// The value is stored unchanged unless auto-correction converts it below.
		Object valueToRegister = value;

		if (isAutoCorrect()) {
			PropertyDescriptor pd = GraphLayoutPlugin.getDefault().getPropertyDescriptorProvider().getPropertyDescriptor(layoutClass,
					propertyName);

			// A null default for a primitive property is rejected, since it could not be unboxed
			// into the property. With auto-correction off, null is stored as is.
			if ((value == null) && (pd.getPropertyType().isPrimitive()))
				throw new IllegalArgumentException(NLS.bind(
						GraphLayoutMessages.LayoutDefaultValueRegistry_NullDefaultValueErrorMessage, layoutClass.getName(),
						propertyName));

			// Numbers are converted to the property's type, e.g. Integer 3 for a float property
			// becomes Float 3.0, and Double 2.7 for an int property becomes Integer 2. Narrowing
			// truncates or wraps, e.g. 3000000000L becomes a negative int. Other property types
			// keep the value unchanged.
			if (value instanceof Number) {
				Class<?> propertyClass = pd.getPropertyType();
				if (float.class.equals(propertyClass) || Float.class.equals(propertyClass))
					valueToRegister = Float.valueOf(((Number) value).floatValue());
				else if (int.class.equals(propertyClass) || Integer.class.equals(propertyClass))
					valueToRegister = Integer.valueOf(((Number) value).intValue());
				else if (double.class.equals(propertyClass) || Double.class.equals(propertyClass))
					valueToRegister = Double.valueOf(((Number) value).doubleValue());
				else if (short.class.equals(propertyClass) || Short.class.equals(propertyClass))
					valueToRegister = Short.valueOf(((Number) value).shortValue());
				else if (long.class.equals(propertyClass) || Long.class.equals(propertyClass))
					valueToRegister = Long.valueOf(((Number) value).longValue());
			}
		}

		// A second add for the same edit part type, layout and property replaces the earlier
		// value.
		propertyRegistry.put(propertyName, valueToRegister);
	}

	/**
	 * Remove the default value of a property of the given Layout class when
	 * used with the given edited object type.
	 * @param editPartClass (graph) edit part class
	 * @param layoutClass Layout class
	 * @param propertyName property name
	 */
	public void remove(Class<? extends EditPart> editPartClass, Class<?> layoutClass, String propertyName) {
		if (layoutClass == null)
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullLayoutClassException);

		if ((propertyName == null) || (propertyName.length() == 0))
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutDefaultValueProvider_NullOrEmptyPropertyNameException);

		String editPartClassIdentifier = getTypeIdentifier(editPartClass);

		// Removing something never registered does nothing.
		if (!registry.containsKey(editPartClassIdentifier))
			return;

		Map<String, Map<String, Object>> layoutRegistry = registry.get(editPartClassIdentifier);

		if (!layoutRegistry.containsKey(layoutClass.getName()))
			return;

		Map<String, Object> propertyRegistry = layoutRegistry.get(layoutClass.getName());

		propertyRegistry.remove(propertyName);

		// Prune emptied maps bottom-up so the registry holds no empty containers.
		if (propertyRegistry.size() == 0)
			layoutRegistry.remove(layoutClass.getName());

		if (layoutRegistry.size() == 0)
			registry.remove(editPartClassIdentifier);
	}

	/**
	 * Remove the default value of a property of the given Layout class.
	 * @param layoutClass Layout class
	 * @param propertyName property name
	 */
	public void remove(Class<?> layoutClass, String propertyName) {
		remove(null, layoutClass, propertyName);
	}

	private String getTypeIdentifier(Class<? extends EditPart> editPartClass) {
		if (editPartClass == null)
			return UNDEFINED_EDIT_PART_TYPE_ID;

		return editPartClass.getName();
	}

	/**
	 * Check if a default value is defined for a property of a Layout class or
	 * not taking into account the edited object type.
	 * @param editPartClass (graph) edit part class
	 * @param layoutClass the Layout class
	 * @param propertyName the property name
	 * @return true if a default value is defined, false otherwise
	 */
	public boolean contains(Class<? extends EditPart> editPartClass, Class<?> layoutClass, String propertyName) {
		if (layoutClass == null)
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullLayoutClassException);

		if ((propertyName == null) || (propertyName.length() == 0))
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutDefaultValueProvider_NullOrEmptyPropertyNameException);

		// Look up the specific edit part type first, then the general entry, so a type-specific
		// default wins. With a null edit part class the general entry is simply checked twice.
		List<String> typeIdentifiers = new ArrayList<String>();
		typeIdentifiers.add(getTypeIdentifier(editPartClass));
		typeIdentifiers.add(UNDEFINED_EDIT_PART_TYPE_ID);

		Iterator<String> typeIterator = typeIdentifiers.iterator();
		while (typeIterator.hasNext()) {

			String typeIdentifier = typeIterator.next();

			if (!registry.containsKey(typeIdentifier))
				continue;

			Map<String, Map<String, Object>> layoutRegistry = registry.get(typeIdentifier);

			if (!layoutRegistry.containsKey(layoutClass.getName()))
				continue;

			Map<String, Object> propertyRegistry = layoutRegistry.get(layoutClass.getName());

			// Presence of the key counts, so a registered null is still reported as defined.
			if (propertyRegistry.containsKey(propertyName))
				return true;
		}
		return false;
	}

	/**
	 * Get a default value of a property of a Layout class.
	 * @param editPartClass (graph) edit part class
	 * @param layoutClass the Layout class
	 * @param propertyName the property name
	 * @return the default value
	 * @throws IllegalArgumentException in case the layoutClass is null or the
	 *             property name is null or empty or if no default value is
	 *             defined for the given property
	 */
	public Object get(Class<? extends EditPart> editPartClass, Class<?> layoutClass, String propertyName) {
		if (layoutClass == null)
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullLayoutClassException);

		if ((propertyName == null) || (propertyName.length() == 0))
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutDefaultValueProvider_NullOrEmptyPropertyNameException);

		List<String> typeIdentifiers = new ArrayList<String>();
		typeIdentifiers.add(getTypeIdentifier(editPartClass));
		typeIdentifiers.add(UNDEFINED_EDIT_PART_TYPE_ID);

		Iterator<String> typeIterator = typeIdentifiers.iterator();
		while (typeIterator.hasNext()) {

			String typeIdentifier = typeIterator.next();

			if (!registry.containsKey(typeIdentifier))
				continue;

			Map<String, Map<String, Object>> layoutRegistry = registry.get(typeIdentifier);

			if (!layoutRegistry.containsKey(layoutClass.getName()))
				continue;

			Map<String, Object> propertyRegistry = layoutRegistry.get(layoutClass.getName());

			// A registered null is returned as null; an absent property throws instead, so callers
			// use contains() to tell the two apart.
			if (propertyRegistry.containsKey(propertyName))
				return propertyRegistry.get(propertyName);
		}

		// Reached only when neither the specific nor the general entry holds the property.
		throw new IllegalArgumentException(
				GraphLayoutMessages.LayoutDefaultValueProvider_NotRegisteredDefaultValueException);
	}

	/**
	 * Register all properties of a given Layout object.
	 * @param editPartClass (graph) edit part class
	 * @param layout the Layout object
	 */
	public void setAsReference(Class<? extends EditPart> editPartClass, Object layout) {
		if (layout == null)
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullLayoutException);

		LayoutPropertyDescriptorProvider pdp = GraphLayoutPlugin.getDefault().getPropertyDescriptorProvider();
		Class<?> layoutClass = layout.getClass();

		// Descriptors come from the runtime class of the layout object, and defaults are
		// registered under that class.
		PropertyDescriptor[] pds = pdp.getPropertyDescriptors(layoutClass, LayoutPropertyDescriptorProvider.GLOBAL_PROPERTIES);

		for (int i = 0, n = pds.length; i < n; i++) {
			PropertyDescriptor propertyDescriptor = pds[i];
			// Each property is registered on its own; any failure, including a rejected null for a
			// primitive, is logged and the loop goes on with the next property.
			try {
				add(editPartClass, layoutClass, propertyDescriptor.getName(),
						LayoutUtil.getPropertyValue(layout, propertyDescriptor, null));
			} catch (Throwable t) {
				Log.error(GraphLayoutPlugin.getDefault(), 42, NLS.bind(
						GraphLayoutMessages.LayoutDefaultValueProvider_GetValueException, propertyDescriptor.getName()),
						t);
			}
		}
	}

	/**
	 * Register all properties of a given Layout object.
	 * @param layout the Layout object
	 */
	public void setAsReference(Object layout) {
		setAsReference(null, layout);
	}

	/**
	 * Register all properties of a given IlvAnnealingLabelLayout and
	 * IlvAnnealingLabelDescriptor object.
	 * @param editPartClass (graph) edit part class
	 * @param layout the IlvAnnealingLabelLayout class
	 * @param labelDescriptor the label descriptor
	 */
	public void setAsReference(Class<? extends EditPart> editPartClass, Class<? extends IlvAnnealingLabelLayout> layout,
			IlvAnnealingLabelDescriptor labelDescriptor) {
		if (layout == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutDefaultValueProvider_NullLabelLayoutClassException);

		if (labelDescriptor == null)
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutDefaultValueProvider_NullLabelDescriptorClassException);

		LayoutPropertyDescriptorProvider pdp = GraphLayoutPlugin.getDefault().getPropertyDescriptorProvider();
		// Properties are listed from the label descriptor's class but registered under the given
		// label layout class, so they share its property namespace.
		Class<?> labelDescriptorClass = labelDescriptor.getClass();

		PropertyDescriptor[] pds = pdp.getLabelDescriptorPropertyDescriptors(labelDescriptorClass);

		for (int i = 0, n = pds.length; i < n; i++) {
			PropertyDescriptor propertyDescriptor = pds[i];
			try {
				// A property without a read method, or whose getter throws, ends in the catch
				// below and is logged.
				add(editPartClass, layout, propertyDescriptor.getName(),
						propertyDescriptor.getReadMethod().invoke(labelDescriptor));
			} catch (Throwable t) {
				Log.error(GraphLayoutPlugin.getDefault(), 42, NLS.bind(
						GraphLayoutMessages.LayoutDefaultValueProvider_GetValueException, propertyDescriptor.getName()),
						t);
			}
		}
	}

	/**
	 * Register all properties of a given IlvAnnealingLabelLayout and
	 * IlvAnnealingLabelDescriptor object.
	 * @param layout the IlvAnnealingLabelLayout class
	 * @param labelDescriptor the label descriptor
	 */
	public void setAsReference(Class<? extends IlvAnnealingLabelLayout> layout,
			IlvAnnealingLabelDescriptor labelDescriptor) {
		setAsReference(null, layout, labelDescriptor);
	}
}
