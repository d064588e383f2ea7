package ilog.views.eclipse.graphlayout.persistence;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.GraphLayoutStatusCodes;
import ilog.views.eclipse.graphlayout.Log;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;

import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides an implementation of a layout persistent configuration
 * provider that stores all layout properties using XML serialization. More
 * specifically, this implementation uses the java.beans.XMLEncoder and
 * java.beans.XMLDecoder classes for the persistence of layout properties.
 */
public class DefaultLayoutPersistentConfigurationProvider extends AbstractLayoutPersistentConfigurationProvider {

	public static final String LAYOUT_PROPERTY_NAME = "layout";
	public static final String VERSION_PROPERTY_NAME = "version";

	/**
	 * Returns the property names contained in the given persistent
	 * configuration object. In this implementation, the given configuration
	 * object must be a map representing a set of pairs (property name, property
	 * value).
	 * 
	 * @param persistentConfiguration
	 *            an object representing a persistent configuration. In this
	 *            implementation, the given configuration object must be a map
	 *            representing a set of pairs (property name, property value).
	 * 
	 * @return a set of the names of the properties contained in the given
	 *         persistent configuration object.
	 * 
	 * @exception IllegalArgumentException
	 *                The given persistent configuration object is not a
	 *                persistent configuration that this provider can process.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final Set<String> getPersistentProperties(Object persistentConfiguration) {
		if (persistentConfiguration == null) {
			return new HashSet<String>();
		} else if (persistentConfiguration instanceof Map<?, ?>) {
			Map<String, Object> configurationMap = (Map<String, Object>) persistentConfiguration;
			Set<String> properties = new HashSet<String>(configurationMap.keySet());
			if (properties.contains(LAYOUT_PROPERTY_NAME)) {
				properties.remove(LAYOUT_PROPERTY_NAME);
			}
			properties.remove(VERSION_PROPERTY_NAME);
			return properties;
		} else {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
		}
	}

	/**
	 * Returns the value of the property defined by the given property
	 * descriptor, in the given persistent configuration object. This value is
	 * returned even if it is the default one.
	 * 
	 * @param persistentConfiguration
	 *            an object representing a persistent configuration. In this
	 *            implementation, the given configuration object must be a map
	 *            representing a set of pairs (property name, property value).
	 * @param pd
	 *            descriptor of the property to retrieve.
	 * 
	 * @return the value of the property defined by the given property
	 *         descriptor, in the given persistent configuration object. This
	 *         value is returned even if it is the default one.
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>The given persistent configuration object is not a set
	 *                of persistent configurations that this provider can
	 *                process.
	 *                <li>The property to retrieve is undefined in the given
	 *                persistent configuration object.
	 *                </ul>
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final Object getValueFromPersistentConfiguration(Object persistentConfiguration, PropertyDescriptor pd) {
		if (persistentConfiguration == null) {
			String message = NLS.bind(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_NotPersistedPropertyException, pd
							.getName());
			throw new IllegalArgumentException(message);
		} else if (persistentConfiguration instanceof Map<?, ?>) {
			Map<String, Object> configurationMap = (Map<String, Object>) persistentConfiguration;
			if (!configurationMap.containsKey(pd.getName())) {
				String message = NLS.bind(
						GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_NotPersistedPropertyException,
						pd.getName());
				throw new IllegalArgumentException(message);
			}
			return configurationMap.get(pd.getName());
		} else {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
		}
	}

	/**
	 * Indicates whether the given persistent configuration object is a
	 * persisted global layout configuration.
	 * <p>
	 * In this implementation the method returns <code>true</code> if
	 * <code>persistentConfiguration</code> is a map, and <code>false</code>
	 * otherwise.
	 * 
	 * @param persistentConfiguration
	 *            an object representing a persistent configuration. In this
	 *            implementation, the given configuration object must be a map
	 *            representing a set of pairs (property name, property value).
	 * 
	 * @return <code>false</code> if <code>persistentConfiguration</code> is
	 *         <code>null</code> or is not a map, and <code>true</code>
	 *         otherwise.
	 */
	@Override
	protected final boolean isPersistedLayoutGlobalConfiguration(Object persistentConfiguration) {
		if (persistentConfiguration == null) {
			return false;
		}
		if (!(persistentConfiguration instanceof Map<?, ?>)) {
			return false;
		}
		return true;
	}

	/**
	 * Sets the value of the property defined by the given property descriptor
	 * and in the given persistent configuration object. This method takes of
	 * the default values and removes the corresponding property if the value of
	 * the properties is equal to the default one.
	 * 
	 * @param persistentConfiguration
	 *            an object representing a persistent configuration. In this
	 *            implementation, the given configuration object must be a map
	 *            representing a set of pairs (property name, property value).
	 * @param targetClass
	 *            the class of the target object/layout, that contains the
	 *            property defined by <code>pd</code>.
	 * @param pd
	 *            descriptor of the property to set in <code>layout</code>.
	 * @param value
	 *            the value to set for the property defined by
	 *            <code>pd</code>, or <code>null</code> If the default
	 *            value needs to be set.
	 * @param context
	 *            edit context on which the property to set will be stored. Can
	 *            be used, for example, for the bendpoints customization.
	 * 
	 * @return the updated persistent configuration object, with the given value
	 *         set for the given property, if it needs to be stored (i.e. it is
	 *         not the default property value).
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>The given persistent configuration object is not a set
	 *                of persistent configurations that this provider can
	 *                process.
	 *                <li>The property to set is not persistent for the given
	 *                target class and context.
	 *                </ul>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final Object setValueOnPersistentConfiguration(Object persistentConfiguration, Class<?> targetClass,
			PropertyDescriptor pd, Object value, LayoutPersistenceEditContext context) {
		if (!(persistentConfiguration instanceof Map<?, ?>)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
		}
		if (!isPersistentProperty(targetClass, pd, context)) {
			String message = NLS.bind(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_NotPersistedPropertyException, pd
							.getName());
			throw new IllegalArgumentException(message);
		}
		Map<String, Object> configurationMap = (Map<String, Object>) persistentConfiguration;
		Object persistedValue = convertValueForPersistentConfiguration(targetClass, pd, value, context);
		if (!configurationMap.containsKey(pd.getName())) {
			if (!isDefaultValue(targetClass, pd, value, context)) {
				configurationMap.put(pd.getName(), persistedValue);
			}
		} else if (isDefaultValue(targetClass, pd, value, context)) {
			configurationMap.remove(pd.getName());
		} else {
			configurationMap.put(pd.getName(), persistedValue);
		}
		return persistentConfiguration;
	}

	/**
	 * Returns the persistent configuration representing the properties of the
	 * given object. The class of the given Java object must be supported by
	 * this provider concrete instance, as defined by the
	 * {@link #isSupported(Class, LayoutPersistenceEditContext)} method.
	 * 
	 * @param layout
	 *            instance of a type that is supported by this provider.
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * 
	 * @return the persistent configuration representing the properties of the
	 *         given layout object.
	 * @exception IllegalArgumentException
	 *                the given object is not supported by this provider.
	 */
	@Override
	public final Map<String, Object> getPersistentConfiguration(Object layout, LayoutPersistenceEditContext context) {
		return (Map<String, Object>) super.getPersistentConfiguration(layout, context);
	}

	/**
	 * Returns the persistent configuration representing the properties of the
	 * given object. The returned persistent configuration always contains the
	 * version value. If the given layout is not <code>null</code> and
	 * <code>global</code> is <code>false</code>, it also contains the name of
	 * the layout class.
	 * <p>
	 * If the properties of the layout cannot be stored, the error is logged and
	 * the returned persistent configuration only contains the version value.
	 * 
	 * @param layout
	 *            instance of a type that is supported by this provider, or null
	 * @param global
	 *            boolean which explains the kind of scope of the persistent
	 *            configuration
	 * @param context
	 *            edit context specifying the role played by the layout to
	 *            persist. Can be used, for example, for the bendpoints
	 *            customization.
	 * 
	 * @return the persistent configuration representing the properties of the
	 *         given layout object.
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>the given layout is null and the given global boolean
	 *                is true
	 *                <li>the given layout is not supported by this provider
	 *                </ul>
	 */
	public final Map<String, Object> getPersistentConfiguration(Object layout, boolean global,
			LayoutPersistenceEditContext context) {
		if (layout == null && global) {
			throw new IllegalArgumentException(GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_NullLayoutException);
		}
		if (layout != null && !isSupported(layout.getClass(), context)) {
			throw new IllegalArgumentException(GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_NoPersistenceInformationException);
		}
		Map<String, Object> persistentConfiguration = new HashMap<String, Object>();
		persistentConfiguration.put(VERSION_PROPERTY_NAME, getVersion());
		if (layout == null) {
			return persistentConfiguration;
		}
		if (!global) {
			persistentConfiguration.put(LAYOUT_PROPERTY_NAME, layout.getClass().getName());
		}
		try {
			updatePersistentConfiguration(layout, persistentConfiguration, global, context);
			return persistentConfiguration;
		} catch (InvalidLayoutConfigurationException e) {
			Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_PERSISTENT_CONFIGURATION_PROVIDER_INVALID_CONFIGURATION, e.getLocalizedMessage(), e);
			return clearPersistentConfiguration(persistentConfiguration);
		}
	}

	/**
	 * Clears from the given persistent configuration object its content and
	 * then returns the cleared persistent configuration object.
	 * <p>
	 * The returned persistent configuration only contains the version value.
	 * 
	 * @param persistentConfiguration
	 *            a persistent configuration that should be cleared.
	 * 
	 * @return the cleared persistent configuration object.
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>If the given persistent configuration is
	 *                <code>null</code>.
	 *                <li>If the given persistent configuration is not a
	 *                persistent configuration compatible with this provider.
	 *                </ul>
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final Map<String, Object> clearPersistentConfiguration(Object persistentConfiguration) {
		if (persistentConfiguration == null) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_NullPersistentConfigurationException);
		} else if (persistentConfiguration instanceof Map<?, ?>) {
			Map<String, Object> configurationMap = (Map<String, Object>) persistentConfiguration;
			configurationMap.clear();
			configurationMap.put(VERSION_PROPERTY_NAME, getVersion());
			return configurationMap;
		} else {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
		}
	}

	/**
	 * Creates an instance of the layout defined by the given persistent
	 * configuration object.
	 * 
	 * @param persistentConfiguration
	 *            a persistent configuration. In this implementation, the given
	 *            configuration object must be a map representing a set of pairs
	 *            (property name, property value).
	 * 
	 * @param context
	 *            edit context specifying the role that the layout to create
	 *            must play. Can be used, for example, for the bendpoints
	 *            customization.
	 * 
	 * @return an instance of the layout defined by the given persistent
	 *         configuration object, or <code>null</code> if
	 *         <code>persistentConfiguration</code> is <code>null</code>, is
	 *         empty or does not contain the property named
	 *         {@link #LAYOUT_PROPERTY_NAME}.
	 * 
	 * @exception IllegalArgumentException
	 *                <code>persistentConfiguration</code> is a non-<code>null</code>
	 *                object which is not a map representing a set of pairs
	 *                (property name, property value).
	 * @exception InvalidLayoutConfigurationException
	 *              If the layout class is not found or not instantiable or if
	 *              one or more properties cannot be set on the layout.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final Object getLayout(Object persistentConfiguration, LayoutPersistenceEditContext context)
			throws InvalidLayoutConfigurationException {
		if ((persistentConfiguration == null)) {
			return null;
		}
		if (!(persistentConfiguration instanceof Map<?, ?>)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
		}
		Map<String, Object> configurationMap = (Map<String, Object>) persistentConfiguration;
		if (configurationMap.isEmpty()) {
			return null;
		}
		if (!configurationMap.containsKey(LAYOUT_PROPERTY_NAME)) {
			return null;
		}
		String name = (String) configurationMap.get(LAYOUT_PROPERTY_NAME);
		try {
			Object ret = Class.forName(name).newInstance();
			if (ret instanceof IlvGraphLayout) {
				IlvGraphLayout layout = (IlvGraphLayout) ret;
				if (layout.supportsPreserveFixedNodes()) {
					layout.setPreserveFixedNodes(true);
				}
				if (layout.supportsPreserveFixedLinks()) {
					layout.setPreserveFixedLinks(true);
				}
			}
			return updateLayout(ret, configurationMap, false, context);
		} catch (Throwable e) {
			String msg = NLS.bind(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_LayoutNotInstantiableException,
					name);
			throw new InvalidLayoutConfigurationException(msg, e);
		}
	}

	/**
	 * Returns a {@link String} representation of the given persistent
	 * configuration. The returned {@link String} is suited to be saved in a file
	 * or to be sent to a remote site. It can represent the configuration of a
	 * layout, or the configuration of a node or a connection.
	 * <p>
	 * The given configuration object must be a map representing a set of pairs
	 * (property name, property value), and it is serialized using the
	 * java.beans.XMLEncoder class.
	 * 
	 * @param persistentConfiguration
	 *            the persistent configuration to serialize. In this
	 *            implementation, the given configuration object must be a map
	 *            representing a set of pairs (property name, property value).
	 * 
	 * @return the serialized representation as a {@link String} representation
	 * 
	 * @exception IllegalArgumentException
	 *                The given persistent configuration object is
	 *                <code>null</code> or is not a persistent configuration
	 *                that this provider can process.
	 */
	@Override
	public String serialize(final Object persistentConfiguration) {
		if (persistentConfiguration == null) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_NullPersistentConfigurationException);
		}
		if (persistentConfiguration != null && !(persistentConfiguration instanceof Map<?, ?>)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder xe = new XMLEncoder(out);
		xe.writeObject(persistentConfiguration);
		xe.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the Java object representation of the persistent configuration
	 * represented by the given serialized {@link String}. The given
	 * configuration {@link String} can represent the configuration of a layout,
	 * or the configuration of a node or a connection.
	 * <p>
	 * The returned persistent configuration object is a map representing a set
	 * of pairs (property name, property value), and it is deserialized using
	 * the java.beans.XMLDecoder class. The decoder only runs on a string that
	 * holds nothing but what {@link #serialize(Object)} writes for such a map:
	 * maps, strings, numbers and booleans, filled by <code>put</code>.
	 * 
	 * @param serializedPersistentConfiguration
	 *            the serialized representation of a persistent configuration of
	 *            a {@link String} representation.
	 * 
	 * @return the deserialized representation as a Java object, in this
	 *         implementation a {@link Map} representing a set of pairs
	 *         (property name, property value).
	 * 
	 * @exception IllegalArgumentException
	 *                the given configuration String is <code>null</code>.
	 * @exception RuntimeException
	 *                the given configuration String does not represent a map,
	 *                or holds any other type or call.
	 */
	@Override
	public Map<String, Object> deserialize(String serializedPersistentConfiguration) {
		if (serializedPersistentConfiguration == null) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_NullSerializedConfigurationException);
		}
		if (!(serializedPersistentConfiguration instanceof String)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidSerializedConfigurationException);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(serializedPersistentConfiguration.getBytes(StandardCharsets.UTF_8));
		checkSerializedConfiguration(in);
		in.reset();
		XMLDecoder xd = new XMLDecoder(in);
		Object persistentConfiguration = xd.readObject();
		xd.close();
		if (!(persistentConfiguration instanceof Map<?, ?>)) {
			throw new RuntimeException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
		}
		return (Map<String, Object>) persistentConfiguration;
	}

	/**
	 * The XML elements and the classes that {@link #serialize(Object)} writes
	 * for a configuration map.
	 */
	private static final Set<String> CONFIGURATION_ELEMENTS = new HashSet<String>(Arrays.asList("java", "object",
			"void", "null", "string", "boolean", "byte", "char", "short", "int", "long", "float", "double"));

	private static final Set<String> CONFIGURATION_CLASSES = new HashSet<String>(Arrays.asList("java.util.HashMap",
			"java.lang.String", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short",
			"java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double"));

	/**
	 * Reads the given serialized configuration, without decoding it, and
	 * throws a {@link RuntimeException} if it holds an element, a class or a
	 * method call that a serialized configuration map does not hold, or a
	 * document type declaration.
	 */
	private static void checkSerializedConfiguration(ByteArrayInputStream in) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					boolean valid = CONFIGURATION_ELEMENTS.contains(qName);
					for (int i = 0; i < attributes.getLength(); i++) {
						String name = attributes.getQName(i);
						String value = attributes.getValue(i);
						valid &= name.equals("id") || name.equals("idref") || name.equals("version")
								|| (name.equals("code") && qName.equals("char"))
								|| (name.equals("method") && value.equals("put"))
								|| (name.equals("class") && (qName.equals("java") || CONFIGURATION_CLASSES.contains(value)));
					}
					if (!valid) {
						throw new SAXException(
								GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
					}
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException, e);
		}
	}

	/**
	 * Checks whether the given persistent configuration object is empty or not.
	 * A configuration is empty if it contains no entry, or only the version
	 * value.
	 * 
	 * @param persistentConfiguration
	 *            a persistent configuration object.
	 * @return <code>true</code> if the configuration is empty,
	 *         <code>false</code> otherwise.
	 * @exception IllegalArgumentException
	 *                if the given persistent configuration is neither a Map nor
	 *                <code>null</code>.
	 */
	@Override
	public final boolean isEmpty(Object persistentConfiguration) {
		if (persistentConfiguration == null) {
			return true;
		}
		if (!(persistentConfiguration instanceof Map<?, ?>)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
		}
		Map<String, Object> configurationMap = (Map<String, Object>) persistentConfiguration;
		if (configurationMap.size() == 0) {
			return true;
		}
		if (configurationMap.size() == 1 && configurationMap.containsKey(VERSION_PROPERTY_NAME)) {
			return true;
		}
		return false;
	}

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
	@SuppressWarnings("unchecked")
	@Override
	public final String getLayoutClassName(Object persistentConfiguration) {
		if ((persistentConfiguration == null)) {
			return null;
		}
		if (!(persistentConfiguration instanceof Map<?, ?>)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException);
		}
		Map<String, Object> configurationMap = (Map<String, Object>) persistentConfiguration;
		if (!configurationMap.containsKey(LAYOUT_PROPERTY_NAME)) {
			return null;
		}
		return (String) configurationMap.get(LAYOUT_PROPERTY_NAME);
	}
}
