/*
 * Supplies the graph layout plug-in's user-facing texts as static String fields, loaded from an
 * external properties bundle instead of being hard-coded. Each public static String field is
 * filled once by the Eclipse NLS mechanism when the class is first initialized, by matching the
 * field name to a key of the same name in the bundle. Callers read the fields directly, so the
 * first access to any field triggers loading of the whole bundle. Adding a message means declaring
 * a field here and adding a key with the identical name to the properties file.
 */
package ilog.views.eclipse.graphlayout;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings utility for the graph layout plug-in.
 * 
 */
public class GraphLayoutMessages extends NLS {

	/**
	 * NLS treats this value as a bundle base name: the dots become path separators, so it looks
	 * for messages.properties in the ilog/views/eclipse/graphlayout package, plus locale variants
	 * such as messages_de.properties whose keys take precedence for that locale.
	 */
	private static final String BUNDLE_NAME = "ilog.views.eclipse.graphlayout.messages"; //$NON-NLS-1$

	// AbstractLayoutPersistentConfigurationProvider classes
	public static String AbstractLayoutPersistentConfigurationProvider_NullPropertyDescriptorException;

	// DefaultAnnealingLabelDescriptorProvider classes
	public static String DefaultAnnealingLabelDescriptorProvider_LabelNotEditPartException;

	/**
	 * Lookup is exact and case-sensitive, so the key in the properties file must be spelled
	 * character for character as the field name, or this field will not receive its text.
	 */
	public static String DefaultAnnealingLabelDescriptorProvider_ObstacleNotEditPartException;

	// DefaultEditorContextHelper classes
	public static String DefaultEditorContextHelper_NotDefaultEditDomainErrorMessage;

	// GraphLayoutPlugin classes
	public static String GraphLayoutPlugin_NoEditDomainErrorMessage;

	/**
	 * The fields are left non-final on purpose, because NLS assigns them by reflection during
	 * class initialization, and a final field could not be written that way.
	 */
	public static String GraphLayoutPlugin_NullEditPartException;

	/**
	 * If no bundle has a key for a field, NLS stores a text that reports the missing message
	 * instead of leaving null, so callers still get a non-null string to display or throw.
	 */
	public static String GraphLayoutPlugin_EditorContextInitializationFailureErrorMessage;

	/**
	 * Values are raw templates: any argument slots written as {0}, {1} in the properties file stay
	 * unfilled until a caller passes the value through NLS.bind with the matching arguments.
	 */
	public static String GraphLayoutPlugin_EditorPartRetrievalException;

	// LayoutChangeEvent classes

	public static String LayoutChangeEvent_NullLayoutSourceException;

	// LayoutCommand classes
	public static String LayoutCommandLabel;

	// LayoutDefaultValueProvider classes
	public static String LayoutDefaultValueProvider_DifferentDefaultValuesException;

	/**
	 * The comment headings only group fields for readers; NLS ignores them, and a field's position
	 * in this class has no effect on which key it receives.
	 */
	public static String LayoutDefaultValueProvider_EmptyEditPartsSetException;

	public static String LayoutDefaultValueProvider_GetDefaultValueException;

	public static String LayoutDefaultValueProvider_GetValueException;

	public static String LayoutDefaultValueProvider_InvalidLayoutErrorMessage;

	public static String LayoutDefaultValueProvider_InvalidLayoutTypeErrorMessage;

	public static String LayoutDefaultValueProvider_LayoutInstantiationException;

	public static String LayoutDefaultValueProvider_LayoutConfigurationFailureErrorMessage;

	/**
	 * The suffix ErrorMessage, like Exception, carries no meaning for loading, since every public
	 * static String field is treated as a message key whatever its name ends with.
	 */
	public static String LayoutDefaultValueProvider_NoLayoutErrorMessage;

	public static String LayoutDefaultValueProvider_NoLayoutSourceErrorMessage;

	public static String LayoutDefaultValueProvider_NotRegisteredDefaultValueException;

	public static String LayoutDefaultValueProvider_NullDefaultValueRegistryException;

	public static String LayoutDefaultValueProvider_NullEditContextErrorMessage;

	public static String LayoutDefaultValueProvider_NullEditPartException;

	public static String LayoutDefaultValueProvider_NullLabelDescriptorClassException;

	public static String LayoutDefaultValueProvider_NullLabelLayoutClassException;

	public static String LayoutDefaultValueProvider_NullLayoutClassException;

	public static String LayoutDefaultValueProvider_NullLayoutException;

	public static String LayoutDefaultValueProvider_NullOrEmptyPropertyNameException;

	public static String LayoutDefaultValueProvider_NullPropertyDescriptorException;

	public static String LayoutDefaultValueProvider_NullTypeException;

	public static String LayoutDefaultValueProvider_PersistentLayoutSourceErrorMessage;

	public static String LayoutDefaultValueProvider_PropertyConfigurationErrorMessage;

	public static String LayoutDefaultValueProvider_UnrecognizedLayoutException;

	// LayoutDefaultValueRegistry classes
	public static String LayoutDefaultValueRegistry_NullDefaultValueErrorMessage;

	// LayoutEditContext classes
	public static String LayoutEditContext_EditPartRequiredErrorMessage;

	// LayoutPersistenceInfo classes
	public static String LayoutPersistenceInfo_EmptyPropertyNameException;

	/**
	 * Renaming a field breaks the link to its text unless the matching key in every localized
	 * properties file is renamed the same way.
	 */
	public static String LayoutPersistenceInfo_InvalidScopeIdentifierException;

	public static String LayoutPersistenceInfo_NullContextException;

	public static String LayoutPersistenceInfo_NullPropertyDescriptorException;

	public static String LayoutPersistenceInfo_NullPropertyNameException;

	public static String LayoutPersistenceInfo_UnremovablePropertyNameException;

	// LayoutPropertyDescriptorProvider classes
	public static String LayoutPropertyDescriptorProvider_EmptyPropertyNameErrorMessage;

	public static String LayoutPropertyDescriptorProvider_IntrospectionException;

	public static String LayoutPropertyDescriptorProvider_InvalidLabelPropertyTypeException;

	public static String LayoutPropertyDescriptorProvider_InvalidLayoutClassException;

	public static String LayoutPropertyDescriptorProvider_InvalidPropertyNameErrorMessage;

	public static String LayoutPropertyDescriptorProvider_InvalidPropertyTypeException;

	public static String LayoutPropertyDescriptorProvider_MissingPersistenceInformationException;

	public static String LayoutPropertyDescriptorProvider_NoConnectionLabelProperties;

	public static String LayoutPropertyDescriptorProvider_NoNodeLabelPropertiesException;

	public static String LayoutPropertyDescriptorProvider_NotIlvGraphLayoutException;

	public static String LayoutPropertyDescriptorProvider_NotIlvLabelLayoutException;

	public static String LayoutPropertyDescriptorProvider_NullEditPartException;

	public static String LayoutPropertyDescriptorProvider_NullLabelDescriptorClassException;

	public static String LayoutPropertyDescriptorProvider_NullLayoutClassException;

	public static String LayoutPropertyDescriptorProvider_PropertyDescriptorsRetrievalException;

	/**
	 * This name is loaded under exactly this spelling, so the matching key must use the same
	 * letters for the lookup to succeed.
	 */
	public static String LayoutPropertyDescriptorProvider_UnrcognizedEditPartException;

	// LayoutSource classes
	public static String LayoutSource_ContainerLayoutRequiredException;

	public static String LayoutSource_InvalidListenerTypeException;

	public static String LayoutSource_NullContainerLayoutException;

	public static String LayoutSource_NullEditPartException;

	public static String LayoutSource_NullEventException;

	public static String LayoutSource_NullGraphModeException;

	public static String LayoutSource_NullGraphModelException;

	/**
	 * Names ending in Error are loaded the same way as the Exception and ErrorMessage ones; only
	 * the key spelling matters.
	 */
	public static String LayoutSource_NullTopLevelLayoutSourceError;

	public static String LayoutSource_NullLabelingModelException;

	public static String LayoutSource_NullListenerException;

	public static String LayoutSource_RecursiveLayoutSourceNotTopLevelException;

	/**
	 * A field with no key in any bundle fails quietly at load time: class initialization completes
	 * and only the placeholder text shows where the message is used.
	 */
	public static String LayoutSource_ThrowedExceptionDuringEventProcessingException;

	// LayoutUtil classes
	public static String LayoutUtil_GetLocalPropertyNullEditPartException;

	public static String LayoutUtil_ModelObjectNotReferencedByALayoutSourceException;

	public static String LayoutUtil_NullEditPartException;

	public static String LayoutUtil_NullModelObjectException;

	public static String LayoutUtil_NullObstacleException;

	public static String LayoutUtil_NullPropertyException;

	public static String LayoutUtil_NullViewerException;

	public static String LayoutUtil_NoLabelDescriptorException;

	public static String LayoutUtil_NotIGrapherEditPartException;

	public static String LayoutUtil_NotILabelEditPartException;

	public static String LayoutUtil_NullLayoutException;

	public static String LayoutUtil_SetLocalPropertyNullEditPartException;

	/**
	 * Every string in this group is looked up by its full name, including the LayoutUtil prefix,
	 * because the key is the whole field name and not a name scoped by class.
	 */
	public static String LayoutUtil_UnrecognizedLayoutException;

	// PerformLayoutCommand classes
	public static String PerformLayoutCommand_LayoutSourceNotInitializedException;

	// RectPersistenceHelper classes
	public static String RectPersistenceHelper_InvalidPersistedValueException;

	// ResizeCommand classes
	public static String ResizeCommandLabel;

	// MoveCommand classes
	public static String MoveCommandLabel;

	// DefaultLayoutPersistentConfigurationProvider classes
	public static String DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException;

	public static String DefaultLayoutPersistentConfigurationProvider_InvalidSerializedConfigurationException;

	public static String DefaultLayoutPersistentConfigurationProvider_LayoutNotInstantiableException;

	public static String DefaultLayoutPersistentConfigurationProvider_NoPersistenceInformationException;

	public static String DefaultLayoutPersistentConfigurationProvider_NotPersistedPropertyException;

	public static String DefaultLayoutPersistentConfigurationProvider_NullLayoutException;

	public static String DefaultLayoutPersistentConfigurationProvider_NullPersistentConfigurationException;

	public static String DefaultLayoutPersistentConfigurationProvider_NullSerializedConfigurationException;

	/**
	 * Fields without a class prefix are loaded the same way, so their keys in the properties file
	 * likewise have no prefix.
	 */
	public static String DoesNotUnderstandRequest;

	public static String ShouldBeOverriden;

	/**
	 * Short keys such as this one must still be unique within the bundle, since one properties key
	 * can feed only one field of this class.
	 */
	public static String NoEditDomain;

	// AbstractGraphModel classes
	public static String AbstractGraphModel_InvalidEditPartException;

	public static String AbstractGraphModel_NullEditPartsException;

	// AbstractLayoutEditPolicy classes
	public static String AbstractLayoutEditPolicy_NoLayoutSourceException;

	public static String AbstractLayoutEditPolicy_NotIGrapherEditPartException;

	public static String AbstractLayoutEditPolicy_NotSetGraphLayoutRequestException;

	public static String AbstractLayoutEditPolicy_NotSetLabelLayoutRequestException;

	public static String AbstractLayoutEditPolicy_NotSetLinkLayoutRequestException;

	public static String AbstractLayoutEditPolicy_NullCommandException;

	/**
	 * Adding a message for a new request kind means declaring a field like these and adding the
	 * key to the base bundle; localized bundles without that key fall back to the base text.
	 */
	public static String AbstractLayoutEditPolicy_UnrecognizedRequestException;

	// AbstractLayoutPersistentConfigurationProvider classes
	public static String AbstractLayoutPersistentConfigurationProvider_EditorPartRetrievalException;

	public static String AbstractLayoutPersistentConfigurationProvider_GetPropertiesFromPersistentConfigurationException;

	public static String AbstractLayoutPersistentConfigurationProvider_GetPropertyException;

	public static String AbstractLayoutPersistentConfigurationProvider_LayoutClassNotFoundException;

	public static String AbstractLayoutPersistentConfigurationProvider_LayoutNotInstantiableException;

	public static String AbstractLayoutPersistentConfigurationProvider_LayoutNotSupportedException;

	public static String AbstractLayoutPersistentConfigurationProvider_NullEditContextException;

	public static String AbstractLayoutPersistentConfigurationProvider_NullEditPartException;

	public static String AbstractLayoutPersistentConfigurationProvider_NullHelperException;

	public static String AbstractLayoutPersistentConfigurationProvider_NullHelperLayoutClassException;

	public static String AbstractLayoutPersistentConfigurationProvider_NullHelperPropertyNameException;

	public static String AbstractLayoutPersistentConfigurationProvider_NullLayoutClassException;

	public static String AbstractLayoutPersistentConfigurationProvider_NullLayoutInstanceException;

	public static String AbstractLayoutPersistentConfigurationProvider_NullPersistentConfigurationException;

	public static String AbstractLayoutPersistentConfigurationProvider_NullPropertyException;

	public static String AbstractLayoutPersistentConfigurationProvider_PropertyNotUpdatedWarning;

	/**
	 * A name ending in Warning is loaded the same way as the others; only how callers use the text
	 * differs, and this class does not record that.
	 */
	public static String AbstractLayoutPersistentConfigurationProvider_SetPropertyException;

	// AbstractLayoutPropertyEditPolicy classes
	public static String AbstractLayoutPropertyEditPolicy_NoGrapherModelException;

	public static String AbstractLayoutPropertyEditPolicy_NoGraphLayoutSourceException;

	public static String AbstractLayoutPropertyEditPolicy_NotSetLayoutPropertyRequestException;

	public static String AbstractLayoutPropertyEditPolicy_NullCommandException;

	public static String AbstractLayoutPropertyEditPolicy_NullPropertyDescriptorException;

	public static String AbstractLayoutPropertyEditPolicy_UnrecognizedRequestException;

	// AnchorsTool classes
	public static String AnchorsTool_Label;

	// BusLayoutNodeComparatorPersistenceHelper classes
	public static String BusLayoutNodeComparatorPersistenceHelper_InvalidPersistedValueException;

	// ClearLayoutObjectConfigurationRequest classes
	public static String ClearLayoutObjectConfigurationRequest_InvalidLayoutTypeException;

	// GraphLayoutPlugin classes
	public static String GraphLayoutPlugin_DefaultValueProviderInstantiationException;

	/**
	 * This second GraphLayoutPlugin group is merely another heading; Java rejects duplicate field
	 * names, so each key still maps to exactly one field.
	 */
	public static String GraphLayoutPlugin_MeasurementUnitAbsoluteValuesParsingErrorMessage;

	public static String GraphLayoutPlugin_NullLayoutClassException;

	public static String GraphLayoutPlugin_NullWorkbenchPartException;

	/**
	 * Like every field here, this one matches its key only when the properties file uses the same
	 * mixed-case spelling.
	 */
	public static String GraphLayoutPlugin_PersistentCOnfigurationProviderInstantiationException;

	// GridLayoutNodeComparatorPersistenceHelper classes
	public static String GridLayoutNodeComparatorPersistenceHelper_InvalidPersistedValueException;

	// InitializationEvent classes
	public static String InitializationEvent_NullLayoutSourceException;

	// PerformLayoutCommand classes
	public static String PerformLayoutCommand_ErrorDialogTitle;

	public static String PerformLayoutCommand_InvalidAnimationDurationException;

	public static String PerformLayoutCommand_InvalidLayoutTypeException;

	/**
	 * Strings ending in Label are filled in the same pass as the error texts, so they are
	 * available as soon as the class has been initialized.
	 */
	public static String PerformLayoutCommand_Label;

	public static String PerformLayoutCommand_LinkLayoutUnsupportedError;

	public static String PerformLayoutCommand_ModelObjectNotReferencedByALayoutSourceException;

	public static String PerformLayoutCommand_NullModelObjectException;

	public static String PerformLayoutCommand_NullViewerException;

	public static String PerformLayoutCommand_NullContainerLayoutException;

	public static String PerformLayoutCommand_PerformGraphLayoutWarning;

	public static String PerformLayoutCommand_PerformLabelLayoutWarning;

	public static String PerformLayoutCommand_PerformLayoutException;

	public static String PerformLayoutCommand_PerformLinkLayoutWarning;

	// PointPersistenceHelper classes
	public static String PointPersistenceHelper_InvalidPersistedValueException;

	// LabelingUtil class
	public static String LabelingUtil_NoAttachedLabelingModel;
	/**
	 * Fields listed without blank lines between them are loaded just like the spaced ones; layout
	 * has no effect on NLS.
	 */
	public static String LabelingUtil_CannotBeNull;
	public static String LabelingUtil_MustBeAttached;
	public static String LabelingUtil_CouldntLoadClass;
	public static String LabelingUtil_WrongClass;
	public static String LabelingUtil_CouldntInstanciate;

	// Log class
	public static String Log_LogServiceInvokationErrorMessage;

	/**
	 * Any field read at runtime holds the value set once at class initialization; a later change
	 * to the properties file is not seen without reloading the class.
	 */
	public static String Log_NullPluginException;

	// LayoutMeasurementUnit class
	public static String LayoutMeasurementUnit_CentimetersLabel;
	public static String LayoutMeasurementUnit_InchesLabel;
	public static String LayoutMeasurementUnit_InvalidMeasurementUnitErrorMessage;
	/**
	 * The three unit labels are independent keys, so each locale's properties file must supply all
	 * three for a fully translated display.
	 */
	public static String LayoutMeasurementUnit_PixelsLabel;

	// LayoutMeasurementUnitInfo class
	public static String LayoutMeasurementUnitInfo_NoPropertyNameErrorMessage;
	public static String LayoutMeasurementUnitInfo_PropertyNotRegisteredErrorMessage;

	// AbstractMeasurementUnitConverter class
	public static String AbstractMeasurementUnitConverter_InvalidValueTypeErrorMessage;
	public static String AbstractMeasurementUnitConverter_NoLayoutClassErrorMessage;
	/**
	 * The static block below runs only after all field declarations have been processed; none of
	 * them has an initializer, so nothing can overwrite the values NLS assigns there.
	 */
	public static String AbstractMeasurementUnitConverter_NoPropertyDescriptorErrorMessage;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GraphLayoutMessages.class);
	}

}
