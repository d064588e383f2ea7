package ilog.views.eclipse.graphlayout.persistence;

/**
 * Interface which proposes a customization of the persistence of layout
 * properties.
 * 
 * The style of the persisted value can be customized by specifying a
 * "PropertyHelper". A property helper must implement this interface and specify
 * which layout class it is applied to, which property of this class it
 * customizes, what is the Java type of the property and provide the
 * customization methods of the persistence of the property.
 * 
 * These property helpers must be registered by the layout persistent
 * configuration provider that manages the layout class.
 */
public interface ILayoutPropertyPersistenceHelper {

	/**
	 * Returns the class of the layout handled by this persistence helper.
	 * 
	 * @return the class of the layout that is handled by the current persistence
	 *         helper. If <code>java.lang.Object</code> is returned, this
	 *         persistence helper is applied whatever is the class of the given
	 *         layout.
	 */
	public Class<?> getLayoutClass();

	/**
	 * Returns the name of the property that is customized. If this method
	 * returns <code>null</code>, this persistence helper must be used to
	 * persist any property of type {@link #getPropertyType()}.
	 * 
	 * @return the name of the layout property that is handled by the current
	 *         persistence helper.
	 */
	public String getPropertyName();

	/**
	 * Returns the class of the property handled by this persistence helper.
	 * 
	 * @return the class of the layout property handled by this helper
	 */
	public Class<?> getPropertyType();

	/**
	 * Returns the value of a layout property that is stored in the layout
	 * persistent configuration, from the layout property value. The newly
	 * returned value is a wrapper of the original one, that is stored in the
	 * persistent configuration
	 * 
	 * 
	 * @param value
	 *            the original value of the layout property for which this helper
	 *            implements a persistence flavor.
	 * 
	 * @return the wrapper of the layout <code>value</code> which is stored in
	 *         the layout persistent configuration.
	 */
	public Object getValueForPersistentObject(Object value);

	/**
	 * Returns the value of a layout property given its value that is stored in
	 * the layout persistent configuration. The newly created value is an
	 * unwrapped Java value so that it can be set on the layout.
	 * 
	 * @param persistentValue
	 *            the value of the layout property, retrieved in the persistent
	 *            configuration, that was stored by this helper.
	 * 
	 * @return the unwrapped <code>persistentValue</code> that can be set on
	 *         the layout.
	 */
	public Object getValueForLayout(Object persistentValue);
}
