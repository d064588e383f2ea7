package ilog.views.eclipse.graphlayout;

/**
 * The list of statuses reported by the graph layout for eclipse.
 */
public class GraphLayoutStatusCodes
{
  // Errors (codes between 16 and 4095)
  private static final int ERROR_BASE = 16;

  /**
   * Invalid arguments passed to the logging API.
   */
  public static final int LOG_INVALID_ARGS_ERROR = ERROR_BASE + 11;

  //
  // LayoutPackage errors
  //

  /**
   * Instantiation exception of a persistent configuration provider's delegate.
   */
  public static final int ERROR_PERSISTENT_CONFIGURATION_PROVIDER_INSTANTIATION =
    ERROR_BASE + 12;

  /**
   * Instantiation exception of a default value provider's delegate.
   */
  public static final int ERROR_DEFAULT_VALUE_PROVIDER_INSTANTIATION_EXCEPTION =
    ERROR_BASE + 13;

  /**
   * Request EDIT_PART_REQ is not understood by a layoutpart.
   */
  public static final int ERROR_EDITPART_DOES_NOT_UNDERSTAND_REQUEST =
    ERROR_BASE + 14;
  /**
   * No edit domain is associated with an edit part.
   */
  public static final int ERROR_NO_EDIT_DOMAIN = ERROR_BASE + 15;

  /**
   * The linklayout is not supported by the layout.
   */
  public static final int ERROR_LINKLAYOUT_UNSUPPORTED = ERROR_BASE + 16;

  /**
   * An error was reported when performing the layout.
   */
  public static final int ERROR_PERFORM_LAYOUT = ERROR_BASE + 17;

  //
  // Persistent configuration provider errors
  //

  /**
   * The value provider corresponding to a property is <code>null</code>.
   */
  public static final int
    ERROR_PERSISTENT_CONFIGURATION_PROVIDER_NULL_HELPER = ERROR_BASE + 18;
  /**
   * The value provider corresponding to a property has a
   * <code>null</code> property name.
   */
  public static final int
    ERROR_PERSISTENT_CONFIGURATION_PROVIDER_NULL_HELPER_PROPERTY_NAME =
    ERROR_BASE + 19;
  /**
   * An exception was received when interacting with a persistent
   * configuration provider.
   */
  public static final int
    ERROR_PERSISTENT_CONFIGURATION_PROVIDER_EXCEPTION = ERROR_BASE + 20;
  /**
   * A layout package editor part does not specify its layout source.
   */
  public static final int
      ERROR_PERSISTENT_CONFIGURATION_PROVIDER_INVALID_CONFIGURATION =
        ERROR_BASE + 21;
  /**
   * A layout package for eclipse is referencing a persistent configuration
   * provider but this persistent configuration provider does not have a
   * top-level package.
   */
  public static final int
    ERROR_LAYOUT_SOURCE_NO_TOP_LEVEL = ERROR_BASE + 22;
  /**
   * An exception occurred when getting one of the properties of a default value
   * provider.
   */
  public static final int ERROR_DEFAULT_VALUE_PROVIDER_EXCEPTION =
    ERROR_BASE + 23;
  /**
   * The layout or property name of a massager is <code>null</code>.
   */
  public static final int ERROR_DEFAULT_VALUE_PROVIDER_PROPERTY =
    ERROR_BASE + 24;
  /**
   * The layout corresponding to a layout package editor part is invalid.
   */
  public static final int ERROR_DEFAULT_VALUE_PROVIDER_LAYOUT_INSTANTIATION =
    ERROR_BASE + 25;
  /**
   * A default value provider tried to read the value of a read-only property.
   */
  public static final int ERROR_DEFAULT_VALUE_PROVIDER_GET_VALUE =
    ERROR_BASE + 26;

  //
  // DataFlow package errors
  //

  /**
   * Error occurred while trying to introspect a class.
   */
  public static final int
    ERROR_LAYOUT_PROPERTY_DESCRIPTOR_PROVIDER_INTROSPECTION_EXCEPTION =
    ERROR_BASE + 27;
  /**
   * An introspection exception occurred when calling a property descriptor
   * provider's delegate.
   */
  public static final int
    ERROR_LAYOUT_PROPERTY_DESCRIPTOR_PROVIDER_EXCEPTION =
    ERROR_BASE + 28;

  //
  // GEF Layout errors
  //
  /**
   * An exception occurred when loading the editor context.
   */
  public static final int ERROR_EDITOR_CONTEXT_INITIALIZATION = ERROR_BASE + 29;
  /**
   * An exception occurred when parsing the measurement unit absolute value
   * definitions.
   */
  public static final int ERROR_MEASUREMENT_UNIT_PARSING = ERROR_BASE + 30;

  /**
   * No default edit domain could be found.
   */
  public static final int ERROR_NO_DEFAULT_EDIT_DOMAIN = ERROR_BASE + 31;

  // Warnings (code above 4095)
  private static final int WARNING_BASE = 4096;

  /**
   * The current layout does not support the Graph layout.
   */
  public static final int WARNING_NO_GRAPHLAYOUT_SET = WARNING_BASE + 1;

  /**
   * The current layout does not support the Link layout.
   */
  public static final int WARNING_NO_LINKLAYOUT_SET = WARNING_BASE + 2;

  /**
   * The current layout does not support the Label layout.
   */
  public static final int WARNING_NO_LABELLAYOUT_SET = WARNING_BASE + 3;

  /**
   * A layout property could not be set to the previous value.
   */
  public static final int
    WARNING_PERSISTENT_CONFIGURATION_PROVIDER_PROPERTY_NOT_UPDATED =
      WARNING_BASE + 4;
}
