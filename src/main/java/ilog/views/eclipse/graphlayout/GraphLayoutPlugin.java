package ilog.views.eclipse.graphlayout;

import ilog.views.eclipse.graphlayout.persistence.ILayoutPersistentConfigurationProvider;
import ilog.views.eclipse.graphlayout.persistence.LayoutPersistenceInfo;
import ilog.views.eclipse.graphlayout.util.IEditorContextHelper;
import ilog.views.eclipse.graphlayout.util.LayoutDefaultValueProvider;
import ilog.views.eclipse.graphlayout.util.LayoutMeasurementUnitInfo;
import ilog.views.eclipse.graphlayout.util.LayoutPropertyDescriptorProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditDomain;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class GraphLayoutPlugin
      extends AbstractUIPlugin
{

  /**
   * The plugin ID ("ilog.views.eclipse.graphlayout").
   */
  public static final String PLUGIN_ID =
    "ilog.views.eclipse.graphlayout";
  /**
   * The ID of the extension point for extending the layout persistence info
   * ("ilog.views.eclipse.graphlayout.layoutPersistenceInfo").
   */
  public final static String EXT_POINT_LAYOUT_PERSISTENCE_INFO_ID =
    PLUGIN_ID + '.' + "layoutPersistenceInfo";
  /**
   * The ID of the extension point for providing the persistent configuration
   * provider ("ilog.views.eclipse.graphlayout.layoutPersistentConfigurationProvider").
   */
  public final static String EXT_POINT_LAYOUT_PERSISTENT_CONFIGURATION_PROVIDER_ID =
    PLUGIN_ID + '.' + "layoutPersistentConfigurationProvider";
  /**
   * The ID of the extension point for providing the layout default value
   * provider ("ilog.views.eclipse.graphlayout.layoutDefaultValueProvider").
   */
  public final static String EXT_POINT_LAYOUT_DEFAULT_VALUE_PROVIDER_ID =
    PLUGIN_ID + '.' + "layoutDefaultValueProvider";
  /**
   * The ID of the extension point for providing editor context
   * ("ilog.views.eclipse.graphlayout.editorContext").
   */
  public final static String EXT_POINT_EDITOR_CONTEXT_ID =
    PLUGIN_ID + '.' + "editorContext";
  /**
   * The ID of the extension point for providing custom measurement units used
   * by the layout properties
   * ("ilog.views.eclipse.graphlayout.layoutMeasurementUnitInfo").
   */
  public final static String EXT_POINT_LAYOUT_MEASUREMENT_UNIT_INFO_ID =
    PLUGIN_ID + '.' + "layoutMeasurementUnitInfo";

  // the shared instance.
  private static GraphLayoutPlugin plugin;

  /*
   * Map (String partId ->
   *      Map(String layoutClassName -> LayoutPersistenceInfo))
   */
  private Map<String, Map<String, LayoutPersistenceInfo>> persistenceInformation;

  /**
   * Map (String layoutClassName -> LayoutMeasurementUnitInfo); unlike the other maps, it is not
   * keyed by part id.
   */
  private Map<String, LayoutMeasurementUnitInfo> measurementUnitInformation;
  /*
   * Map (String partId ->
   *      ILayoutPersistentConfiguration persistentConfigurationProvider)
   */
  private Map<String, ILayoutPersistentConfigurationProvider> persistentConfigurationProviders;
  /*
   * Map(String partId ->
   *     LayoutDefaultValueProvider defaultValueProvider)
   */
  private Map<String, LayoutDefaultValueProvider> defaultValueProviders;

  private LayoutPropertyDescriptorProvider propertyDescriptorProvider;

  /**
   * Keyed by EditDomain class and matched by isInstance rather than by equality.
   */
  private Map<Class<? extends EditDomain>, IEditorContextHelper> editorContext;

  /**
   * Key for everything that is not tied to a particular part. Lookups with a null part or an
   * unknown id fall back to it.
   */
  private static final String UNDEFINED_PART_ID = "-1";

  /**
   * The constructor.
   */
  public GraphLayoutPlugin()
  {
    // The framework creates the instance; the static accessors depend on it being set here.
    plugin = this;
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // The getters load lazily, so stopping a plugin whose providers were never used reads the
    // extensions and creates them just to dispose them.
    for (Map.Entry<String, ILayoutPersistentConfigurationProvider> e : getPersistentConfigurationProviders().entrySet()) {
      e.getValue().dispose();
    }
    for (Map.Entry<String, LayoutDefaultValueProvider> e : getDefaultValueProviders().entrySet()) {
      e.getValue().dispose();
    }
    // The providers are disposed before their maps are cleared, because clearing drops the only
    // references to them.
    getDefaultValueProviders().clear();
    getPersistentConfigurationProviders().clear();
    getPersistenceInformation().clear();
    getPropertyDescriptorProvider().dispose();
    defaultValueProviders = null;
    persistentConfigurationProviders = null;
    persistenceInformation = null;
    propertyDescriptorProvider = null;

    // After stop, getDefault returns null until a new instance is constructed.
    plugin = null;
    super.stop(context);
  }

  /**
   * Gets the default instance.
   * @return the default <code>GraphLayoutPlugin</code> instance.
   */
  public static GraphLayoutPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns the part id of the given part. If the part is
   * <code>null</code>, returns "-1".
   * @param part
   * @return The part id of part.
   */
  private String getPartID(IWorkbenchPart part) {
    if (part == null) {
      return UNDEFINED_PART_ID;
    } else {
      // The site id is the id under which the part was declared. This is the key used by the
      // "editor" and "workbenchPart" entries.
      return part.getSite().getId();
    }
  }

  /**
   * Creates an image descriptor for the given resource.
   * @param resourceName the resource name, relative to the plugin.
   * @return an image descriptor.
   */
  public static ImageDescriptor createImageDescriptor(String resourceName) {
    return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, resourceName);
  }

  private static ImageDescriptor createAndCache(String key) {
    ImageDescriptor descriptor = createImageDescriptor(key);
    getDefault().getImageRegistry().put(key, descriptor);
    return descriptor;
  }

  /**
   * Returns the image corresponding to the given resource name.
   * @param key The resource name corresponding to the image.
   * @return an image.
   */
  public static Image get(String key) {
    // ImageRegistry.put rejects a key that is already present, hence the lookup first. The second
    // get builds the image from the cached descriptor.
    Image result = getDefault().getImageRegistry().get(key);
    if (result == null) {
      createAndCache(key);
      result = getDefault().getImageRegistry().get(key);
    }
    return result;
  }

  /**
   * Maps the part ids to the layouts' class names and their corresponding
   * persistence info.
   * @return a map where the keys are the part ids, and the values map the
   * layouts's class names to their corresponding
   * <code>LayoutPersistenceInfo</code>.
   */
  private Map<String, Map<String, LayoutPersistenceInfo>> getPersistenceInformation() {
    // Loads once, on first use, from every extension of the persistence-info point. The field is
    // assigned before reading, so an exception during the scan leaves the map partly filled, and
    // later calls return it as it is.
    if (persistenceInformation == null) {
      persistenceInformation = new HashMap<String, Map<String, LayoutPersistenceInfo>>();
      // The entry for UNDEFINED_PART_ID always exists after loading, so the lookups that fall back
      // to it never get null for the inner map.
      if (!persistenceInformation.containsKey(UNDEFINED_PART_ID)) {
        persistenceInformation.put(UNDEFINED_PART_ID, new HashMap<String, LayoutPersistenceInfo>());
      }
      IExtensionRegistry registry = Platform.getExtensionRegistry();
      IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT_LAYOUT_PERSISTENCE_INFO_ID);
      IExtension[] extensions = ep.getExtensions();
      Map<String, Integer> globalPriorities = new HashMap<String, Integer>();
      for (int i = 0; i < extensions.length; i++) {
        IConfigurationElement[] elements = extensions[i].getConfigurationElements();
        for (int j = 0; j < elements.length; j++) {
          if ("layout".equals(elements[j].getName())) {
            String layoutClass = elements[j].getAttribute("layoutClass");
            Map<String, LayoutPersistenceInfo> partInfos = null;
            IConfigurationElement[] editors = elements[j].getChildren("editor");
            // A layout with no "editor" child is global and must have a "Priority" child, or
            // priorities[0] fails. Only the first "editor" child is read.
            if (editors.length == 0) {
              IConfigurationElement[] priorities = elements[j].getChildren("Priority");
              int priority = getPriority(priorities[0].getAttribute("name"));
              // Among global declarations of one layout class, a later one wins only with a
              // strictly higher priority. For example, Medium (2) then Low (1) keeps Medium, and a
              // later High (3) replaces it. On a tie the first one seen stays.
              if (globalPriorities.containsKey(layoutClass)) {
                int oldPriority = globalPriorities.get(layoutClass).intValue();
                if (priority <= oldPriority) {
                  continue;
                }
              }
              globalPriorities.put(layoutClass, Integer.valueOf(priority));
              partInfos = persistenceInformation.get(UNDEFINED_PART_ID);
            } else {
              // Editor-specific declarations have no priority; the last one seen for a part id and
              // layout class replaces earlier ones.
              String id = editors[0].getAttribute("id");
              if (!persistenceInformation.containsKey(id)) {
                persistenceInformation.put(id, new HashMap<String, LayoutPersistenceInfo>());
              }
              partInfos = persistenceInformation.get(id);
            }
            LayoutPersistenceInfo persistenceInfo = new LayoutPersistenceInfo();
            IConfigurationElement[] persistentProperties = elements[j].getChildren("persistentProperty");

            for (IConfigurationElement e : persistentProperties) {
              String scope = e.getAttribute("scope");
              // A persistent property without a "scope" attribute is treated as "global".
              if (scope == null) {
                scope = "global";
              }
              LayoutPersistenceInfo.PersistenceContext ctx =
                new LayoutPersistenceInfo.PersistenceContext(scope);
              persistenceInfo.addPersistentProperty(e.getAttribute("name"), ctx);
            }
            // Scanning stops at the first element that is not "layout", so any "layout" element
            // after it in the same extension is ignored.
            partInfos.put(layoutClass, persistenceInfo);
          } else break;
        }
      }
    }
    return persistenceInformation;
  }

  /**
   * Gets the helper object associated with the given layout and used for
   * persisting the layout properties.
   * @param layoutClass The layout classes.
   * @return The <code>LayoutPersistenceInfo</code> of
   * layoutClass.<br>
   * A <code>null</code> value indicates that this layout may not be
   * persisted.
   *
   */
  public LayoutPersistenceInfo getPersistenceInformation(Class<?> layoutClass,
                                                         IEditorPart part) {
    if (layoutClass == null) {
      // A null layout class is rejected rather than treated as "not persistable".
      throw new IllegalArgumentException(GraphLayoutMessages.GraphLayoutPlugin_NullLayoutClassException);
    }
    String partId = getPartID(part);
    // The part-specific entry is used only if it holds this layout class. Otherwise the global
    // entry is used. For example, if part "a" has only layout X, a request for Y with part "a"
    // looks in "-1".
    if (!getPersistenceInformation().containsKey(partId)) {
      partId = UNDEFINED_PART_ID;
    } else {
      if (!UNDEFINED_PART_ID.equals(partId) &&
          !getPersistenceInformation().get(partId).containsKey(layoutClass.getName())) {
        partId = UNDEFINED_PART_ID;
      }
    }
    // Null here means neither the part nor the global entry declares this layout class.
    if (!getPersistenceInformation().get(partId).containsKey(layoutClass.getName())) {
      return null;
    }
    return getPersistenceInformation().get(partId).get(layoutClass.getName());
  }

  /**
   * Gets a collection containing the names of the classes of the layouts for
   * which persistence information have been provided.
   * @return A collection of class names.
   */
  public Collection<String> getSupportedPersistentLayoutClassNames(IEditorPart part) {
    Map<String, Map<String, LayoutPersistenceInfo>> infos = getPersistenceInformation();
    java.util.Collection<String> result = new HashSet<String>();
    // Global class names are always included; part-specific names are added to them.
    result.addAll(infos.get(UNDEFINED_PART_ID).keySet());
    String partId = getPartID(part);
    if (!UNDEFINED_PART_ID.equals(partId) && infos.containsKey(partId)) {
      result.addAll(infos.get(partId).keySet());
    }
    return result;
  }

  /**
   * Maps "Lowest".."Highest" to 0..4. Any other name throws, which aborts the caller's loading
   * loop.
   */
  private int getPriority(String name) {
    assert name != null;

    if ("Lowest".equals(name)) {
      return 0;
    } else if ("Low".equals(name)) {
      return 1;
    } else if ("Medium".equals(name)) {
      return 2;
    } else if ("High".equals(name)) {
      return 3;
    } else if ("Highest".equals(name)) {
      return 4;
    } else {
      throw new IllegalArgumentException(
        "The priority must be Lowest, Low, Medium, High or Highest.");
    }
  }

  private Map<String, ILayoutPersistentConfigurationProvider> getPersistentConfigurationProviders() {
    if (persistentConfigurationProviders == null) {
      persistentConfigurationProviders = new HashMap<String, ILayoutPersistentConfigurationProvider>();
      IExtensionRegistry registry = Platform.getExtensionRegistry();
      IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT_LAYOUT_PERSISTENT_CONFIGURATION_PROVIDER_ID);
      IExtension[] extensions = ep.getExtensions();
      // Starts below the lowest priority (0), so the first provider declared with a Priority
      // always takes the global slot. After that, only a strictly higher priority replaces it.
      int oldPriority = -1;
      for (int i = 0; i < extensions.length; i++) {
        IConfigurationElement[] elements = extensions[i].getConfigurationElements();
          // Each extension is expected to list the "provider" element first and a "Priority" or
          // "editor" element second; elements[1] must exist.
          assert "provider".equals(elements[0].getName());
        ILayoutPersistentConfigurationProvider provider = null;
        try {
          provider =
            (ILayoutPersistentConfigurationProvider)elements[0].createExecutableExtension("providerClass");
        }
        catch (CoreException e) {
          Log.error(this, GraphLayoutStatusCodes.ERROR_PERSISTENT_CONFIGURATION_PROVIDER_INSTANTIATION,
                    NLS.bind(GraphLayoutMessages.GraphLayoutPlugin_PersistentCOnfigurationProviderInstantiationException,
                             elements[0].getAttribute("providerClass")), e);
          continue;
        }
        if ("Priority".equals(elements[1].getName())) {
          int priority = getPriority(elements[1].getAttribute("name"));
          if (priority > oldPriority) {
            persistentConfigurationProviders.put(UNDEFINED_PART_ID, provider);
            oldPriority = priority;
          }
        }
        else if ("editor".equals(elements[1].getName())) {
          // Editor-specific providers are not ranked; the last extension seen for a part id wins.
          persistentConfigurationProviders.put(elements[1].getAttribute("id"), provider);
        }
      }
    }
    return persistentConfigurationProviders;
  }

  /**
   * Gets the layout persistent configuration provider.
   * @return The layout persistent configuration provider.
   */
  public ILayoutPersistentConfigurationProvider getPersistentConfigurationProvider(String partId) {
    // An unknown or null part id falls back to the global provider. This may be null if no
    // extension declared a priority.
    String actualKey = partId;
    if (!getPersistentConfigurationProviders().containsKey(actualKey)) {
      actualKey = UNDEFINED_PART_ID;
    }
    return getPersistentConfigurationProviders().get(actualKey);
  }

  /**
   * Gets the layout persistent configuration provider.
   *
   * @return The layout persistent configuration provider for the given
   * workbench part.
   */
  public ILayoutPersistentConfigurationProvider getPersistentConfigurationProvider(IEditorPart part) {
    return getPersistentConfigurationProvider(getPartID(part));
  }

  /**
   * Gets the layout persistent configuration provider associated with the
   * given edit part.
   * @param part The edit part.
   *
   * @return The layout persistent configuration provider.
   */
  public ILayoutPersistentConfigurationProvider getPersistentConfigurationProvider(org.eclipse.gef.EditPart part) {
    // A null edit part is passed on as a null editor, which maps to the global provider instead of
    // throwing in getEditorPart.
    return getPersistentConfigurationProvider(part == null ? null : getEditorPart(part));
  }

  /**
   * Gets the layout package property descriptor provider.
   */
  public LayoutPropertyDescriptorProvider getPropertyDescriptorProvider() {
    if (propertyDescriptorProvider == null) {
      propertyDescriptorProvider = new LayoutPropertyDescriptorProvider();
    }
    return propertyDescriptorProvider;
  }

  /**
   * Returns the editor that owns the given <code>EditDomain</code>.
   * @param domain must not be <code>null</code>
   * @return the editor that owns the given <code>EditDomain</code>; returns
   * <code>null</code> if not found.
   */
  @SuppressWarnings("unchecked")
  public IEditorPart getEditorPart(EditDomain domain) {
    if (domain == null) {
      throw new IllegalArgumentException(GraphLayoutMessages.GraphLayoutPlugin_NoEditDomainErrorMessage);
    }
    // The helpers are read once. Each extension that fails (missing class, wrong type, creation
    // error) is logged and skipped, so the map holds only the helpers that loaded.
    if (editorContext == null) {
      editorContext = new HashMap<Class<? extends EditDomain>, IEditorContextHelper>();
      IExtensionRegistry registry = Platform.getExtensionRegistry();
      IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT_EDITOR_CONTEXT_ID);
      IExtension[] extensions = ep.getExtensions();
      for (IExtension extension : extensions) {
        IConfigurationElement[] elements = extension.getConfigurationElements();
        IEditorContextHelper helper = null;
        String className = null;
        String editDomainName = null;
        try {
          IConfigurationElement element = elements[0];
          className = element.getAttribute("helperClass");
          editDomainName = element.getAttribute("editDomain");
          helper = (IEditorContextHelper)
                element.createExecutableExtension("helperClass");
          // Class.forName resolves the name with this class's loader, so the edit domain class
          // must be visible from this bundle.
          java.lang.Class<? extends EditDomain> domainClass =
            (Class<? extends EditDomain>) Class.forName(editDomainName);
          editorContext.put(domainClass, helper);
        } catch (Throwable t) {
          // We log the exception and continue.
          Log.error(getDefault(), GraphLayoutStatusCodes.ERROR_EDITOR_CONTEXT_INITIALIZATION,
                    NLS.bind(GraphLayoutMessages.GraphLayoutPlugin_EditorContextInitializationFailureErrorMessage,
                             className,
                             editDomainName), t);
        }
      }
    }
    // Matching uses isInstance, so subclasses of a registered domain class also match. If several
    // registered classes match, HashMap order decides which helper answers.
    for (java.util.Map.Entry<Class<? extends EditDomain>, IEditorContextHelper> e : editorContext.entrySet()) {
      if (e.getKey().isInstance(domain)) {
        return e.getValue().getEditor(domain);
      }
    }
    return null;
  }

  /**
   * Gets the editor that contains the given edit part.
   * @param part The edit part.
   *
   * @return The instance of <code>IEditorPart</code> that contain the edit
   * part.
   */
  public IEditorPart getEditorPart(org.eclipse.gef.EditPart part) {
    if (part == null) {
      throw new IllegalArgumentException(GraphLayoutMessages.GraphLayoutPlugin_NullEditPartException);
    }
    // The edit part must be attached to a viewer. A viewer with no edit domain makes getEditorPart
    // throw.
    return getEditorPart(part.getViewer().getEditDomain());
  }

  private Map<String, LayoutDefaultValueProvider> getDefaultValueProviders() {
    if (defaultValueProviders == null) {
      defaultValueProviders = new HashMap<String, LayoutDefaultValueProvider>();
      IExtensionRegistry registry = Platform.getExtensionRegistry();
      IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT_LAYOUT_DEFAULT_VALUE_PROVIDER_ID);
      IExtension[] extensions = ep.getExtensions();
      int oldPriority = -1;
      for (int i = 0; i < extensions.length; i++) {
        IConfigurationElement[] elements = extensions[i].getConfigurationElements();
          assert "provider".equals(elements[0].getName());
        LayoutDefaultValueProvider provider = null;
        try {
          provider =
            (LayoutDefaultValueProvider)elements[0].createExecutableExtension("providerClass");
        }
        catch (CoreException e) {
          Log.error(this, GraphLayoutStatusCodes.ERROR_DEFAULT_VALUE_PROVIDER_INSTANTIATION_EXCEPTION,
                    NLS.bind(GraphLayoutMessages.GraphLayoutPlugin_DefaultValueProviderInstantiationException,
                             elements[0].getAttribute("providerClass")), e);
          continue;
        }
        // Same selection rule as the persistent configuration providers, but part-specific entries
        // use the "workbenchPart" element instead of "editor".
        if ("Priority".equals(elements[1].getName())) {
          int priority = getPriority(elements[1].getAttribute("name"));
          if (priority > oldPriority) {
            defaultValueProviders.put(UNDEFINED_PART_ID, provider);
            oldPriority = priority;
          }
        }
        else if ("workbenchPart".equals(elements[1].getName())) {
          defaultValueProviders.put(elements[1].getAttribute("id"), provider);
        }
      }
    }
    return defaultValueProviders;
  }

  /**
   * Gets the layout default value provider for the given part id.
   * @return The <code>LayoutDefaultValueProvider</code> registered for the
   * given part id, or the one registered for no particular part if none.
   *
   */
  public LayoutDefaultValueProvider getDefaultValueProvider(String partId) {
    String actualKey = partId;
    if (!getDefaultValueProviders().containsKey(actualKey)) {
      actualKey = UNDEFINED_PART_ID;
    }
    return getDefaultValueProviders().get(actualKey);
  }

  /**
   * Gets the layout default value provider.
   * @return The layout default value provider for workbench part
   */
  public LayoutDefaultValueProvider getDefaultValueProvider(IWorkbenchPart part) {
    return getDefaultValueProvider(getPartID(part));
  }

  /**
   * Maps the layouts' class names to their corresponding units of measurement
   * for their properties.
   * @return a map where the keys are the layouts's class names, and the values
   * map the property names to the supported measurement units.
   */
  private Map<String, LayoutMeasurementUnitInfo> getMeasurementUnitInformation() {
    if (measurementUnitInformation == null) {
      measurementUnitInformation = new HashMap<String, LayoutMeasurementUnitInfo>();
      IExtensionRegistry registry = Platform.getExtensionRegistry();
      IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT_LAYOUT_MEASUREMENT_UNIT_INFO_ID);
      IExtension[] extensions = ep.getExtensions();
      for (int i = 0; i < extensions.length; i++) {
        IConfigurationElement[] elements = extensions[i].getConfigurationElements();
        // As in the persistence info scan, the first non-"layout" element ends the scan of that
        // extension.
        for (int j = 0; j < elements.length && "layout".equals(elements[j].getName()); j++) {
          String layoutClass = elements[j].getAttribute("layoutClass");
          LayoutMeasurementUnitInfo info = new LayoutMeasurementUnitInfo();
          IConfigurationElement[] properties = elements[j].getChildren("property");
          for (IConfigurationElement property : properties) {
            LayoutMeasurementUnitInfo.IAbsoluteValueChecker checker = null;
            // Populating the checker information
            try {
              IConfigurationElement[] checkers = null;
              // Only the first checker child is read, and "absoluteRange" takes precedence over
              // "absoluteValue".
              if ((checkers = property.getChildren("absoluteRange")).length > 0) {
                double min = Double.parseDouble(checkers[0].getAttribute("from"));
                double max = Double.parseDouble(checkers[0].getAttribute("to"));
                checker = new LayoutMeasurementUnitInfo.AbsoluteRange(min, max);
              } else if ((checkers = property.getChildren("absoluteValue")).length > 0) {
                double value = Double.parseDouble(checkers[0].getAttribute("value"));
                checker = new LayoutMeasurementUnitInfo.AbsoluteValue(value);
              }
            } catch (NumberFormatException nfe) {
              Log.error(getDefault(), GraphLayoutStatusCodes.ERROR_MEASUREMENT_UNIT_PARSING,
                        NLS.bind(
                          GraphLayoutMessages.GraphLayoutPlugin_MeasurementUnitAbsoluteValuesParsingErrorMessage,
                          layoutClass, property.getAttribute("name")), nfe);
            }
            info.addProperty(property.getAttribute("name"), checker);
          }
          // A later extension that declares the same layout class replaces the earlier info whole.
          measurementUnitInformation.put(layoutClass, info);
        }
      }
    }
    return measurementUnitInformation;
  }

  /**
   * Gets the layout measurement unit information for the given layout.
   * @param layoutClass must not be <code>null</code>.
   * @return the <code>LayoutMeasurementUnitInfo</code> for the given layout
   * class, or null if none.
   */
  public LayoutMeasurementUnitInfo getMeasurementUnitInformation(
    Class<?> layoutClass)
  {
    if (layoutClass == null) {
      throw new IllegalArgumentException(GraphLayoutMessages.GraphLayoutPlugin_NullLayoutClassException);
    }
    // Null here means no extension declared measurement units for this layout class.
    if (!getMeasurementUnitInformation().containsKey(layoutClass.getName())) {
      return null;
    }
    return getMeasurementUnitInformation().get(layoutClass.getName());
  }

}
