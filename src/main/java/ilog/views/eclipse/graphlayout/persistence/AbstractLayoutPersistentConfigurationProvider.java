package ilog.views.eclipse.graphlayout.persistence;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.GraphLayoutStatusCodes;
import ilog.views.eclipse.graphlayout.Log;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.util.LayoutDefaultValueException;
import ilog.views.eclipse.graphlayout.util.LayoutDefaultValueProvider;
import ilog.views.eclipse.graphlayout.util.LayoutEditContext;
import ilog.views.eclipse.graphlayout.util.LayoutPropertyDescriptorProvider;
import ilog.views.eclipse.graphlayout.util.LayoutUtil;

import java.beans.PropertyDescriptor;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * <p>Base class for implementing a persistent configuration provider.</p>
 */
public abstract class AbstractLayoutPersistentConfigurationProvider
        implements ILayoutPersistentConfigurationProvider
{
    /**
     * This is a HashSet, so getHelper visits the helpers in no fixed order. When several helpers
     * match, which one is returned is not fixed.
     */
    private Set<ILayoutPropertyPersistenceHelper> helpers;

    /**
     * <p>Construct a layout persistent configuration.</p>
     */
    protected AbstractLayoutPersistentConfigurationProvider()
    {
        // createHelpers runs from the superclass constructor, before any subclass field
        // initializers. An override must not rely on subclass instance state.
        setHelpers(createHelpers());
    }

    /**
     * A null-safe equality test.
     * 
     * @param obj1
     * @param obj2
     * @return true if obj1 and obj2 are both null or obj1.equals(obj2)
     * @deprecated
     */
    @Deprecated
    protected static boolean areEquals(Object obj1, Object obj2)
    {
        if (obj1 == null) {
            if (obj2 == null) {
                return true;
            } else {
                return false;
            }
        }
        return obj1.equals(obj2);
    }

    /**
     * Return the plug-in version to save.
     * 
     * @return the current version of the plug-in.
     */
    protected String getVersion() {
        // Reads the bundle manifest header. The result is null when the header is absent.
        return (String)GraphLayoutPlugin.getDefault().getBundle().getHeaders().get("Bundle-Version"); //$NON-NLS-1$
    }

    /**
     * <p>Create the set of helpers that will be used by this provider to persist layout data.</p>
     * 
     * <p>By default, this set is filled with the following helpers: 
     * <ol>
     * <li>{@link PointPersistenceHelper} that will persist <code>Point</code>,</li>
     * <li>{@link RectPersistenceHelper} that will persist <code>Rectangle</code>,</li>
     * <li>{@link GridLayoutNodeComparatorPersistenceHelper} that will persist the node comparator of <code>IlvGridLayout</code>,</li>
     * <li>{@link BusLayoutNodeComparatorPersistenceHelper} that will persist the node comparator of <code>IlvBusLayout</code>.</li>
     * </ol>
     * </p>
     * 
     * @return the list of helpers that will be used by this provider.
     * @see ILayoutPropertyPersistenceHelper
     */
    protected Set<ILayoutPropertyPersistenceHelper> createHelpers()
    {
        Set<ILayoutPropertyPersistenceHelper> helpers = new HashSet<ILayoutPropertyPersistenceHelper>();

        helpers.add(new PointPersistenceHelper());
        helpers.add(new RectPersistenceHelper());
        helpers.add(new GridLayoutNodeComparatorPersistenceHelper());
        helpers.add(new BusLayoutNodeComparatorPersistenceHelper());

        return helpers;
    }

    /**
     * Return the helpers used by this provider for persisting layouts.
     * 
     * @return the helpers for persistence.
     * @see ILayoutPropertyPersistenceHelper
     */
    protected Set<ILayoutPropertyPersistenceHelper> getHelpers()
    {
        return this.helpers;
    }

    private void setHelpers(final Set<ILayoutPropertyPersistenceHelper> helpers)
    {
        this.helpers = helpers;
    }

    /**
     * A helper matches when its layout class is the same as or a superclass of layoutClass, when
     * its property type accepts the property's type, and when its property name is either null
     * (any name) or equal to the property name. For example, the bus helper matches
     * "nodeComparator" on IlvBusLayout and its subclasses. Returns null when no helper matches.
     */
    private ILayoutPropertyPersistenceHelper getHelper(final Class<?> layoutClass,
            final PropertyDescriptor property)
    {
        if (layoutClass == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullLayoutClassException);
        }
        if (property == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullPropertyException);
        }

        for (ILayoutPropertyPersistenceHelper helper : getHelpers()) {
            // A helper with no layout class or no property type is logged and skipped rather than
            // aborting the search.
            if (helper.getLayoutClass() == null) {
                Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_PERSISTENT_CONFIGURATION_PROVIDER_NULL_HELPER,
                        GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullHelperException);
                continue;
            }
            if (helper.getPropertyType() == null) {
                Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_PERSISTENT_CONFIGURATION_PROVIDER_NULL_HELPER_PROPERTY_NAME,
                        GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullHelperPropertyNameException);
                continue;
            }
            if (helper.getLayoutClass().isAssignableFrom(layoutClass)
                    && helper.getPropertyType()
                            .isAssignableFrom(property.getPropertyType())
                    && (helper.getPropertyName() == null || property.getName()
                            .equals(helper.getPropertyName()))) {
                return helper;
            }
        }

        return null;
    }

    private final LayoutPersistenceInfo getPersistenceInformation(
            final Class<?> layoutClass, final LayoutPersistenceEditContext editContext)
    {
        if (layoutClass == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullLayoutClassException);
        }
        if (editContext == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }

        // A null result means that this layout class is not supported for the editor.
        return GraphLayoutPlugin.getDefault().getPersistenceInformation(
                layoutClass, editContext.getEditorPart());
    }

    public final boolean isSupported(final Class<?> layoutClass,
            final LayoutPersistenceEditContext editContext)
    {
        if (layoutClass == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullLayoutClassException);
        }
        if (editContext == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }

        return getPersistenceInformation(layoutClass, editContext) != null ? true : false;
    }

    /**
     * Return true if the layout property of type layoutPropertyDescriptor of the layout of type layoutClass
     * can be saved.
     * 
     * @param layoutClass the layout type.
     * @param layoutPropertyDescriptor the layout property to save. 
     * @param context the current edit context.
     * @return true if the layout property can be saved.
     */
    protected final boolean isPersistentProperty(final Class<?> layoutClass,
            final PropertyDescriptor layoutPropertyDescriptor,
            final LayoutPersistenceEditContext context)
    {
        if (layoutClass == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullLayoutClassException);
        }
        if (layoutPropertyDescriptor == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullPropertyDescriptorException);
        }
        if (context == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }

        // The support check comes first, so the persistence information used below is not null.
        if (!isSupported(layoutClass, context)) {
            return false;
        }
        return getPersistenceInformation(layoutClass, context).isPersistentProperty(
                layoutPropertyDescriptor, context);
    }

    private LayoutPropertyDescriptorProvider getPropertyDescriptorProvider()
    {
        return GraphLayoutPlugin.getDefault().getPropertyDescriptorProvider();
    }

    private LayoutDefaultValueProvider getDefaultValueProvider(final LayoutEditContext context)
    {
        if (context == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }

        return GraphLayoutPlugin.getDefault().getDefaultValueProvider(context.getEditorPart());
    }

    /**
     * Return true if the given value is the default value of the layout property
     * of type propertyDescriptor of the layout defined by its class.
     * 
     * @param layoutClass the layout class.
     * @param propertyDescriptor the layout property.
     * @param value the value of the property.
     * @param context the current edit context.
     * @return if the layout property value is its default value.
     */
    protected final boolean isDefaultValue(final Class<?> layoutClass,
            final PropertyDescriptor propertyDescriptor, final Object value,
            LayoutPersistenceEditContext context)
    {
        try {
            // If the default lookup fails, the error is logged and the value is treated as
            // non-default, so it is still stored.
            return getDefaultValueProvider(context).isDefaultValue(layoutClass, propertyDescriptor, context, value);
        } catch (LayoutDefaultValueException e) {
            Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_PERSISTENT_CONFIGURATION_PROVIDER_EXCEPTION, e.getLocalizedMessage(), e);
            return false;
        }
    }

    public Object getPersistentConfiguration(Object layout, final LayoutPersistenceEditContext context)
    {
        // The entry point for a non-global configuration.
        return getPersistentConfiguration(layout, false, context);
    }

    /**
     * Return the value of a layout property that is going to be used for layout persistence.
     * 
     * @param layoutClass the layout class.
     * @param propertyDescriptor the property descriptor.
     * @param value the layout property value.
     * @param context the current edit context.
     * @return the value to store in the persistent configuration.
     */
    protected final Object convertValueForPersistentConfiguration(final Class<?> layoutClass,
            final PropertyDescriptor propertyDescriptor, final Object value,
            final LayoutPersistenceEditContext context)
    {
        if (layoutClass == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullLayoutClassException);
        }
        if (propertyDescriptor == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullPropertyException);
        }
        if (context == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }

        // Conversion order: a matching helper first, then nested layouts, and otherwise the value
        // unchanged.
        final ILayoutPropertyPersistenceHelper helper = getHelper(layoutClass, propertyDescriptor);
        if (helper != null) {
            return helper.getValueForPersistentObject(value);
        }

        if (IlvGraphLayout.class.isAssignableFrom(propertyDescriptor.getPropertyType())||
                IlvLabelLayout.class.isAssignableFrom(propertyDescriptor.getPropertyType())) {
            // The context is cloned so that retargeting it to this property does not alter the
            // caller's context.
            LayoutPersistenceEditContext c = context.clone();
            c.setTargetPropertyDescriptor(propertyDescriptor);
            // A nested graph or label layout is stored as its own non-global persistent
            // configuration.
            return getPersistentConfiguration(value, false, c);
        }

        return value;
    }

    /**
     * Return true if the persistent value for the layout type defines a global layout configuration.
     * 
     * @param persistentConfiguration the persistent layout configuration. 
     * @return true if the persistent value for the layout type defines a global layout configuration,
     * false otherwise.
     */
    protected abstract boolean isPersistedLayoutGlobalConfiguration(
            final Object persistentConfiguration);

    /**
     * Return the value of a layout property computed from the value used for storing a layout configuration.
     * 
     * @param layoutClass the layout class.
     * @param propertyDescriptor the layout property descriptor.
     * @param persistentValue the persistent value of the layout property.
     * @param context the context used for computing the value.
     * @return the value of the property that will be set on the layout instance.
     */
    protected final Object convertValueForLayout(final Class<?> layoutClass,
            final PropertyDescriptor propertyDescriptor,
            final Object persistentValue,
            final LayoutPersistenceEditContext context)
            throws InvalidLayoutConfigurationException
    {
        if (layoutClass == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullLayoutClassException);
        }
        if (propertyDescriptor == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullPropertyException);
        }
        if (context == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }

        final ILayoutPropertyPersistenceHelper helper = getHelper(layoutClass, propertyDescriptor);
        if (helper != null) {
            return helper.getValueForLayout(persistentValue);
        }

        // A stored value recognised as a layout configuration is rebuilt into a layout instance.
        // All other values are returned unchanged.
        if (persistentValue != null && isPersistedLayoutGlobalConfiguration(persistentValue)) {
            LayoutPersistenceEditContext c = context.clone();
            c.setTargetPropertyDescriptor(propertyDescriptor);
            return getLayout(persistentValue, c);
        }
        return persistentValue;
    }

    /**
     * Return the names of the properties stored in a layout persistent configuration.
     * 
     * @param persistentConfiguration the layout persistent configuration.
     * @return the set of property names.
     */
    protected abstract Set<String> getPersistentProperties(
            final Object persistentConfiguration);

    /**
     * Return the value of the layout property persistent value.
     * 
     * @param layout the layout persistent configuration.
     * @param propertyDescriptor the layout property.
     * @return the property persistent value.
     */
    protected abstract Object getValueFromPersistentConfiguration(
            final Object layout, final PropertyDescriptor propertyDescriptor);

    private Object getValueFromLayout(final Object layout,
            final PropertyDescriptor propertyDescriptor,
            final LayoutPersistenceEditContext context)
            throws InvalidLayoutConfigurationException
    {
        if (layout == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullLayoutInstanceException);
        }
        if (propertyDescriptor == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullPropertyException);
        }
        if (context == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }

        // Any Throwable from the property access is wrapped with the property name, so callers
        // handle only InvalidLayoutConfigurationException.
        try {
            return LayoutUtil.getPropertyValue(layout, propertyDescriptor, context.getEditPart());
        } catch (Throwable e) {
            String message = NLS.bind(GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_GetPropertyException, propertyDescriptor.getName());
            throw new InvalidLayoutConfigurationException(message, e);
        }
    }

    public final void setValueOnLayout(final Object layout,
            final PropertyDescriptor propertyDescriptor, final Object value,
            final LayoutPersistenceEditContext context)
            throws InvalidLayoutConfigurationException
    {
        if (layout == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullLayoutClassException);
        }
        if (propertyDescriptor == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullPropertyException);
        }
        if (context == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }
        // Conversion uses the layout's runtime class, so helpers registered for a superclass still
        // match.
        Object convertedValue = convertValueForLayout(layout.getClass(), propertyDescriptor, value, context);
        setValueOnLayoutImpl(layout, propertyDescriptor, convertedValue, context);
    }

    /**
     * Sets the value without conversion. It is used for default values, which are already in
     * layout form.
     */
    private void setValueOnLayoutImpl(final Object layout,
            final PropertyDescriptor propertyDescriptor, final Object value,
            final LayoutPersistenceEditContext context)
            throws InvalidLayoutConfigurationException
    {
        if (layout == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullLayoutClassException);
        }
        if (propertyDescriptor == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullPropertyException);
        }
        if (context == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }
        try {            
            LayoutUtil.setPropertyValue(layout, propertyDescriptor, context.getEditPart(), value);
        } catch (Throwable e) {
            String message = NLS.bind(GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_SetPropertyException, propertyDescriptor.getName());
            throw new InvalidLayoutConfigurationException(message, e);
        }
    }

    /**
     * Clear the persistent configuration.
     * 
     * @param persistentConfiguration the persistent configuration to clear.
     * @return the persistent configuration after the update.
     */
    protected abstract Object clearPersistentConfiguration(
            final Object persistentConfiguration);
    
    public void dispose()
    {
        // After this, getHelper finds no helper, and values pass through without conversion.
        helpers.clear();
    }

    public final Object updatePersistentConfiguration(final Object layout,
            Object persistentConfiguration, final boolean global,
            final LayoutPersistenceEditContext context)
            throws InvalidLayoutConfigurationException
    {

        // A null configuration is rejected even when the layout is null. A null layout clears the
        // configuration.
        if (persistentConfiguration == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullPersistentConfigurationException);
        }
        
        if (layout == null) {
            return clearPersistentConfiguration(persistentConfiguration);
        }

        if (context == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }

        final Class<?> layoutClass = layout.getClass();

        if (!isSupported(layoutClass, context)) {
            throw new IllegalArgumentException(
                    NLS.bind(
                            GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_LayoutNotSupportedException,
                            layoutClass.getSimpleName()));
        }

        // The global flag is passed on to the descriptor provider, which selects the properties to
        // consider.
        PropertyDescriptor[] layoutProperties = getPropertyDescriptorProvider().getPropertyDescriptors(
                layoutClass, context.getEditPart(), global);

        for (PropertyDescriptor property : layoutProperties) {
            if (isPersistentProperty(layoutClass, property, context)) {
                Object value = getValueFromLayout(layout, property, context);                
                // The returned configuration replaces the current one for the next property and
                // for the final result.
                persistentConfiguration = setValueOnPersistentConfiguration(
                        persistentConfiguration, layout.getClass(), property, value, context);
            }
        }
        
        return persistentConfiguration;
    }

    public final Object updateLayout(Object layout, Object layoutPersistentConfiguration, final boolean global,
            final LayoutPersistenceEditContext context)
            throws InvalidLayoutConfigurationException
    {
        // With a null layout, the return value is the cleared configuration, not a layout.
        if (layout == null) {
            return clearPersistentConfiguration(layoutPersistentConfiguration);
        }
        
        // A null configuration leaves the layout untouched unless global is set. In the global
        // case, getPersistentProperties must accept null.
        if (layoutPersistentConfiguration == null && !global) {
            return null;
        }

        if (context == null) {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_NullEditContextException);
        }

        final Class<?> layoutClass = layout.getClass();

        if (!isSupported(layoutClass, context)) {
            throw new IllegalArgumentException(
                    NLS.bind(
                            GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_LayoutNotSupportedException,
                            layoutClass.getSimpleName()));
        }

        // Names are removed as they are applied, so this set must be mutable. Any names left over
        // at the end are stored properties with no matching persistent descriptor.
        final Set<String> propertiesNames = getPersistentProperties(layoutPersistentConfiguration);

        PropertyDescriptor[] layoutProperties = getPropertyDescriptorProvider().getPropertyDescriptors(
                layoutClass, context.getEditPart(), global);

        for (PropertyDescriptor property : layoutProperties) {
            if (isPersistentProperty(layoutClass, property, context)) {
                String propertyName = property.getName();
                if (propertiesNames.contains(propertyName)) {
                    Object value = getValueFromPersistentConfiguration(
                            layoutPersistentConfiguration, property);

                    setValueOnLayout(layout, property, value, context);
                    propertiesNames.remove(propertyName);
                } else {
                    // A persistent property that is absent from the stored configuration is reset
                    // to its default, so no value from the layout's previous state survives. If
                    // the default lookup fails, the error is logged and the property keeps its
                    // value.
                    try {
                        setValueOnLayoutImpl(layout, property, getDefaultValueProvider(context)
                                .getDefaultValue(layoutClass, property, context), context);
                    } catch (LayoutDefaultValueException e) {
                        Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_PERSISTENT_CONFIGURATION_PROVIDER_EXCEPTION, e.getLocalizedMessage(), e);
                    }
                }
            }
        }
        // Each leftover name gets its own warning. The layout is still returned, with the other
        // properties applied.
        if (!propertiesNames.isEmpty()) {
            for (Iterator<String> it = propertiesNames.iterator(); it.hasNext();) {
                Log.warning(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.WARNING_PERSISTENT_CONFIGURATION_PROVIDER_PROPERTY_NOT_UPDATED,
                        NLS.bind(GraphLayoutMessages.AbstractLayoutPersistentConfigurationProvider_PropertyNotUpdatedWarning,
                                it.next(), layoutClass.getSimpleName()));
            }
            return layout;

        }
        return layout;      
    }
}
