package ilog.views.eclipse.graphlayout.util;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * A utility class managing corresponding absolute values/ranges for properties
 * of layout descriptors depending on the measurement unit.
 * <p>
 * This class can be inherited to have default absolute values for certain
 * properties used by a particular layout descriptor.
 * <p>
 */
public class LayoutMeasurementUnitInfo {

	/**
	 * A key's presence marks the property as relative. Its value is an optional checker, and null
	 * means every value is relative.
	 */
	private Map<String, IAbsoluteValueChecker> properties;

	/**
	 * Standard constructor.
	 */
	public LayoutMeasurementUnitInfo() {
		this.properties = new HashMap<String, IAbsoluteValueChecker>();
	}

	/**
	 * Adds a property to manage.
	 * @param propertyName the property name
	 */
	public void addProperty(String propertyName) {
		addProperty(propertyName, null);
	}

	/**
	 * Adds a property to manage.
	 * @param propertyName the property name
	 * @param absoluteValueChecker the IAbsoluteValueChecker to decide whether a
	 *            property value is absolute or not
	 */
	public void addProperty(String propertyName, IAbsoluteValueChecker absoluteValueChecker) {
		if ((propertyName == null) || (propertyName.length() == 0))
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutMeasurementUnitInfo_NoPropertyNameErrorMessage);

		// Adding a property again replaces its checker; a null checker is allowed.
		properties.put(propertyName, absoluteValueChecker);
	}

	/**
	 * Removes a property from being managed.
	 * @param propertyName the property name
	 */
	public void removeProperty(String propertyName) {
		if ((propertyName == null) || (propertyName.length() == 0))
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutMeasurementUnitInfo_NoPropertyNameErrorMessage);

		// Unlike adding, removing an unregistered property throws.
		if (!properties.containsKey(propertyName))
			throw new IllegalArgumentException(NLS.bind(
					GraphLayoutMessages.LayoutMeasurementUnitInfo_PropertyNotRegisteredErrorMessage, propertyName));

		properties.remove(propertyName);
	}

	/**
	 * Checks if a property is relative or not.
	 * @param propertyName the property name
	 * @return true if the property is relative, false otherwise
	 * @throws IllegalArgumentException if the given property name is an empty
	 *             string or null
	 */
	public boolean isRelative(String propertyName) {
		if ((propertyName == null) || (propertyName.length() == 0))
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutMeasurementUnitInfo_NoPropertyNameErrorMessage);

		// Registration alone decides this; any checker is ignored here.
		return properties.containsKey(propertyName);
	}

	/**
	 * Checks if a property is relative or not for a specified value. The method
	 * assumes that the property is relative and obtains the appropriate
	 * {@link IAbsoluteValueChecker} decide whether the spesified value for this
	 * property is absolute or not. If there is no registered AbsoluteValueChecker
	 * then property is relative. But If the property is absolute it always
	 * returned as false - absolute.
	 * @param propertyName the property name
	 * @param value the value will be checked
	 * @return true if the property is relative, false otherwise
	 * @throws IllegalArgumentException if the given property name is an empty
	 *             string or null
	 */
	public boolean isRelative(String propertyName, double value) {
		// Unregistered means absolute (false). Registered without a checker means relative (true).
		// Otherwise a value is relative unless the checker calls it absolute.
		if (isRelative(propertyName)) {
			IAbsoluteValueChecker absoluteCheckerForProperty = properties.get(propertyName);
			if (absoluteCheckerForProperty == null)
				return true;
			else
				return !absoluteCheckerForProperty.isAbsolute(value);
		} else
			return false;
	}

	/**
	 * An interface which lets to decide whether a property value is absolute or
	 * not.
	 */
	public static interface IAbsoluteValueChecker {

		/**
		 * Returns <code>true</code> if the given value
		 * absolute.
		 * @param value the given value needed to check
		 * @return <code>true</code> the given value
		 *         absolute, <code>false</code> otherwise value is
		 *         relative.
		 */
		public boolean isAbsolute(double value);
	}

	/**
	 * Represents an absolute range.
	 */
	public static class AbsoluteRange implements IAbsoluteValueChecker {

		private double from, to;

		/**
		 * Standard constructor.
		 * @param from lower bound of the given range
		 * @param to upper bound of the given range
		 */
		public AbsoluteRange(double from, double to) {
			this.from = from;
			this.to = to;
		}

		/**
		 * Returns <code>true</code> if the given value
		 * absolute.
		 * @param value the given value needed to check
		 * @return <code>true</code> the given value
		 *         absolute, <code>false</code> otherwise value is
		 *         relative.
		 */
		public boolean isAbsolute(double value) {
			// Both bounds are inclusive: with 0..10, 0 and 10 are absolute and 10.5 is not. If
			// from > to, no ordinary value is absolute. NaN passes both comparisons and counts as
			// absolute.
			if ((getFrom() > value) || (value > getTo()))
				return false;
			return true;
		}

		/**
		 * Gets the lower bound of the range.
		 * @return the lower bound of the range
		 */
		public double getFrom() {
			return this.from;
		}

		/**
		 * Gets the upper bound of the range.
		 * @return the upper bound of the range
		 */
		public double getTo() {
			return this.to;
		}
	}

	/**
	 * Represents an absolute value.
	 */
	public static class AbsoluteValue implements IAbsoluteValueChecker {
		private double absoluteValue;

		/**
		 * Standard constructor.
		 * @param absoluteValue the absolute value
		 */
		public AbsoluteValue(double absoluteValue) {
			super();
			this.absoluteValue = absoluteValue;
		}

		/**
		 * Returns <code>true</code> if the given value
		 * absolute.
		 * @param value the given value needed to check
		 * @return <code>true</code> the given value
		 *         absolute, <code>false</code> otherwise value is
		 *         relative.
		 */
		public boolean isAbsolute(double value) {
			// Exact double equality: 0.1 + 0.2 does not match 0.3, NaN never matches, and 0.0
			// matches -0.0.
			if (absoluteValue == value)
				return true;
			return false;
		}
	}
}
