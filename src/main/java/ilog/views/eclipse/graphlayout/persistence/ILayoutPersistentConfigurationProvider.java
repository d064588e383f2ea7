package ilog.views.eclipse.graphlayout.persistence;

import java.beans.PropertyDescriptor;

/**
 * This interface provides generic methods to access a layout persistent
 * configuration. It also provides some methods to manage a persistent
 * configuration: saving a layout, getting properties, serialization, etc.
 * <p>
 * A persistent configuration object contains a set of pairs (property name,
 * property value) that corresponds to the persisted layout properties.
 */
public interface ILayoutPersistentConfigurationProvider {

	/**
	 * Indicates whether this provider is able to create a persistent
	 * configuration object for the given class or not.
	 * 
	 * @param layoutClass
	 *            a layout class.
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * 
	 * @return <code>true</code> if this provider supports the given class,
	 *         <code>false</code> otherwise.
	 */
	public boolean isSupported(Class<?> layoutClass, LayoutPersistenceEditContext context);

	/**
	 * Checks whether the given persistent configuration object is empty or not.
	 * A configuration is empty if it does not contain new information compared
	 * to the default settings.
	 * 
	 * @param persistentConfiguration
	 *            a persistent configuration object, that can be
	 *            <code>null</code>.
	 * @return <code>true</code> if the configuration is empty,
	 *         <code>false</code> otherwise.
	 */
	public boolean isEmpty(Object persistentConfiguration);

	/**
	 * Returns the name of the class of the layout that can be created from the
	 * given persistent configuration object. This method is called instead of
	 * the method {@link #getLayout(Object, LayoutPersistenceEditContext)} when
	 * there is only a need to know which layout can be instantiated using the
	 * persistence information.
	 * 
	 * @param persistentConfiguration
	 *            a persistent configuration object.
	 * @return the name of the class of the layout that can be created from the
	 *         given persistent configuration object, or <code>null</code> if
	 *         no layout can be created.
	 * @exception IllegalArgumentException
	 *                If the persistent configuration object is not compatible
	 *                with the provider processing.
	 */
	public String getLayoutClassName(Object persistentConfiguration);

	/**
	 * Returns the persistent configuration object of the given Java object.
	 * Returns <code>null</code> if the given object is <code>null</code>.
	 * 
	 * @param layout
	 *            an instance of a type that is supported by this provider or
	 *            <code>null</code>.
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * 
	 * @return the persistent configuration object associated with the given Java
	 *         object, <code>null</code> if the latter is <code>null</code>.
	 * 
	 * @exception IllegalArgumentException
	 *                The given object is not supported by this provider.
	 */
	public Object getPersistentConfiguration(Object layout, LayoutPersistenceEditContext context);

	/**
	 * Returns the persistent configuration object of the given Java object.
	 * 
	 * @param layout
	 *            an instance of a type that is supported by this provider or
	 *            null
	 * @param global
	 *            boolean which explains the kind of scope of the persistent
	 *            configuration
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * 
	 * @return the persistent configuration object associated with the given Java
	 *         object.
	 * 
	 * @exception IllegalArgumentException
	 *                The given object is not supported by this provider.
	 */
	public Object getPersistentConfiguration(Object layout, boolean global, LayoutPersistenceEditContext context);

	/**
	 * Updates the given persistent configuration object so it represents the
	 * layout object <code>layout</code>.
	 * 
	 * @param layout
	 *            instance of a type that is supported by this provider.
	 * @param persistentConfiguration
	 *            a persistent configuration object, or <code>null</code>. If
	 *            the scope of the given configuration and the new one are
	 *            different,the method does not take into account the value if
	 *            it is the default one.
	 * @param global
	 *            boolean which explains the kind of scope of the persistent
	 *            configuration
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * 
	 * @return the persistent configuration object associated with the given
	 *         layout.
	 * 
	 * @exception IllegalArgumentException
	 *                The given layout is not supported by this provider, or the
	 *                given persistent configuration object is not of the type
	 *                that this provider supports.
	 */
	public Object updatePersistentConfiguration(Object layout, Object persistentConfiguration, boolean global,
			LayoutPersistenceEditContext context) throws InvalidLayoutConfigurationException;

	/**
	 * Sets the value of the property defined by the given property descriptor
	 * and in the given persistent configuration object. This method takes of the
	 * default values and removes the corresponding property if the value of the
	 * properties is equal to the default one.
	 * 
	 * @param persistentConfiguration
	 *            a persistent configuration object.
	 * @param targetClass
	 *            the class of the target object/layout, that contains the
	 *            property defined by <code>pd</code>.
	 * @param pd
	 *            descriptor of the property to set in <code>layout</code>.
	 * @param value
	 *            the value to set for the property defined by <code>pd</code>.
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * 
	 * @return the given persistent configuration object.
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>The given persistent configuration object is not a set
	 *                of persistent configurations that this provider can
	 *                process.
	 *                <li>The property to set is undefined in the given
	 *                persistent configuration object.
	 *                <li>The given value is not of the same type as the
	 *                property.
	 *                </ul>
	 */
	public Object setValueOnPersistentConfiguration(Object persistentConfiguration, Class<?> targetClass,
			PropertyDescriptor pd, Object value, LayoutPersistenceEditContext context);

	/**
	 * Returns the Java object representation of the persistent configuration
	 * object <code>persistentConfiguration</code>.
	 * 
	 * @param persistentConfiguration
	 *            a persistent configuration object.
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * 
	 * @return the Java object representation of the given configuration.
	 * @exception IllegalArgumentException
	 *                <code>persistentConfiguration</code> is not a set of
	 *                persistent configurations that this provider can process.
	 * @exception InvalidLayoutConfigurationException
	 *              If the layout class is not found or not instantiable or if
	 *              one or more properties cannot be set on the layout.
	 */
	public Object getLayout(Object persistentConfiguration, LayoutPersistenceEditContext context)
			throws InvalidLayoutConfigurationException;

	/**
	 * Updates the given layout object according to the information represented
	 * in the given persistent configuration object. This method is similar to
	 * the method
	 * {@link #getLayout(Object, LayoutPersistenceEditContext)}. The difference
	 * is that the resulting Java object is not created by this method but is
	 * given as an argument of this method.
	 * 
	 * @param layout
	 *            the instance of a type that is supported by the provider that
	 *            must update.
	 * @param persistentConfiguration
	 *            the persistent configuration used to update the layout object
	 *            <code>layout</code>
	 * @param toCopy
	 *            indicates whether the actual layout can be considered as
	 *            "toCopy" or not.
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * @return the updated layout object if the creation succeeded.
	 * @exception IllegalArgumentException
	 *                <code>persistentConfiguration</code> is not a set of
	 *                persistent configurations that this provider can process.
	 * @exception InvalidLayoutConfigurationException
	 *              The layout cannot be modified.
	 */
	public Object updateLayout(Object layout, Object persistentConfiguration, boolean toCopy,
			LayoutPersistenceEditContext context) throws InvalidLayoutConfigurationException;

	/**
	 * Sets the value of the property defined by the given property descriptor
	 * on the given layout but not in the persistent configuration. This method
	 * does not take of the default values. It must be used only to customize
	 * properties on layout.
	 * 
	 * @param layout
	 *            a layout object of a type that is supported by the provider.
	 * @param pd
	 *            descriptor of the property to set in <code>configuration</code>.
	 * @param value
	 *            the value to set for the property defined by <code>pd</code>.
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>The given persistent configuration object is not a set
	 *                of persistent configurations that this provider can
	 *                process.
	 *                <li>The property to set is undefined in the given
	 *                persistent configuration object.
	 *                <li>The given value is not of the same type as the
	 *                property.
	 *                </ul>
	 * @exception InvalidLayoutConfigurationException
	 *              The value is not valid for the associate property descriptor
	 */
	public void setValueOnLayout(Object layout, PropertyDescriptor pd, Object value, LayoutPersistenceEditContext context)
			throws InvalidLayoutConfigurationException;

	/**
	 * Returns a String representation of the given persistent configuration. The
	 * returned String is suited to be saved in a file or to be sent to a remote
	 * site. It can represent the configuration of a layout, or the
	 * configuration of a node or a connection.
	 * 
	 * @param persistentConfiguration
	 *            the persistent configuration to serialize.
	 * 
	 * @return the serialized representation as a String object
	 * 
	 * @exception IllegalArgumentException
	 *                The given persistent configuration object is not a
	 *                persistent configuration that this provider can process.
	 */
	public String serialize(final Object persistentConfiguration);

	/**
	 * Returns the Java object representation of the given serialized form of a
	 * persistent configuration. The returned Java object can represent the
	 * configuration of a layout, or the configuration of a node or a connection.
	 * 
	 * @param serializedPersistentConfiguration
	 *            the serialized representation of a persistent configuration.
	 * 
	 * @return the deserialized representation as a Java object
	 * 
	 * @exception IllegalArgumentException
	 *                the given configuration String is not a serialized
	 *                representation of a persistent configuration that this
	 *                provider can process.
	 */
	public Object deserialize(String serializedPersistentConfiguration);

	/**
	 * Disposes this provider
	 */
	public void dispose();

}
