package ilog.views.eclipse.graphlayout.util;

import java.beans.PropertyDescriptor;

/**
 * 
 * Exception thrown when multiple default values are registered for a property.
 * <p>
 */
public class LayoutMultipleDefaultValueException extends Exception {
	/**
	 * Keep this fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = -5338447419436386032L;
	private Class<?> layoutClass;
	private PropertyDescriptor propertyDescriptor;

	/**
	 * Creates a new LayoutMultipleDefaultValueException with the given message.
	 * @param message the exception message
	 * @param layoutClass the layout class
	 * @param propertyDescriptor the property descriptor
	 */
	public LayoutMultipleDefaultValueException(String message, Class<?> layoutClass, PropertyDescriptor propertyDescriptor) {
		// The exception is created without a cause.
		this(message, null, layoutClass, propertyDescriptor);
	}

	/**
	 * Creates a new LayoutMultipleDefaultValueException with the given message
	 * and cause.
	 * @param message the exception message
	 * @param cause the cause
	 * @param layoutClass the layout class
	 * @param propertyDescriptor the property descriptor
	 */
	public LayoutMultipleDefaultValueException(String message, Throwable cause, Class<?> layoutClass,
			PropertyDescriptor propertyDescriptor) {
		// The layout class and descriptor are not final and can be replaced after construction
		// through the setters.
		super(message, cause);
		this.layoutClass = layoutClass;
		this.propertyDescriptor = propertyDescriptor;
	}

	/**
	 * Gets the layout class.
	 * @return the layout class
	 */
	public Class<?> getLayoutClass() {
		return layoutClass;
	}

	/**
	 * Sets the layout class.
	 * @param layoutClass the layout class
	 */
	public void setLayoutClass(Class<?> layoutClass) {
		this.layoutClass = layoutClass;
	}

	/**
	 * Gets the property descriptor.
	 * @return the property descriptor
	 */
	public PropertyDescriptor getPropertyDescriptor() {
		return propertyDescriptor;
	}

	/**
	 * Sets the property descriptor.
	 * @param propertyDescriptor the property descriptor
	 */
	public void setPropertyDescriptor(PropertyDescriptor propertyDescriptor) {
		this.propertyDescriptor = propertyDescriptor;
	}
}
