package ilog.views.eclipse.graphlayout.util;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;

import org.eclipse.osgi.util.NLS;

/**
 * Measurement units supported by Diagram Layout view.
 * <p>
 */
public abstract class LayoutMeasurementUnit {

	/**
	 * Values for property.
	 */
	public static final int // 
	INCHES = 0, // Inches
			CENTIMETERS = 1, // Centimeters
			PIXELS = 2; // Pixels (Default)

	// To prevent instantiation.
	private LayoutMeasurementUnit() {

	}

	/**
	 * Gets the default measurement unit.
	 * @return the default measurement unit
	 */
	public static int getDefault() {
		// PIXELS, i.e. 2.
		return PIXELS;
	}

	/**
	 * Gets the input mode as string.
	 * @param measurementUnit the measurement unit
	 * @return the input mode as string
	 */
	public static String getAsText(int measurementUnit) {
		// Only 0, 1 and 2 have labels; any other code, e.g. 3, throws.
		switch (measurementUnit) {
		case INCHES:
			return GraphLayoutMessages.LayoutMeasurementUnit_InchesLabel;
		case CENTIMETERS:
			return GraphLayoutMessages.LayoutMeasurementUnit_CentimetersLabel;
		case PIXELS:
			return GraphLayoutMessages.LayoutMeasurementUnit_PixelsLabel;
		}
		throw new IllegalArgumentException(NLS.bind(
				GraphLayoutMessages.LayoutMeasurementUnit_InvalidMeasurementUnitErrorMessage, measurementUnit));
	}
}
