package ilog.views.eclipse.graphlayout.util;

import java.beans.PropertyDescriptor;

/**
 * An exception that indicates that an IMeasurementUnitConverter wants to be
 * notified of a value change (e.g. reset) for the property of a layout.
 *
 */
public class LayoutDefaultValueException extends Exception {

  /**
   * This is fixed so serialized instances stay readable while the fields remain compatible.
   */
  private static final long serialVersionUID = -2212849123913643119L;

  /**
   * Neither field is checked for null. Both can also be replaced later through the setters.
   */
  private Class<?> layoutClass;
  private PropertyDescriptor propertyDescriptor;

  /**
   * Creates a new LayoutDefaultValueException.
   * @param message the message explaining the reason for resetting the value
   * @param layoutClass the layout class for which the property changed
   * @param propertyDescriptor the property that changed
   */
  public LayoutDefaultValueException(String message, Class<?> layoutClass, PropertyDescriptor propertyDescriptor)
  {
    // This constructor leaves the exception without a cause.
    this(message, null, layoutClass, propertyDescriptor);
  }
  
  /**
   * Creates a new LayoutDefaultValueException.
   * @param message the message explaining the reason for resetting the value
   * @param cause an exception that provoked this exception to be thrown
   * @param layoutClass the layout class for which the property changed
   * @param propertyDescriptor the property that changed
   */
  public LayoutDefaultValueException(String message, Throwable cause, Class<?> layoutClass, PropertyDescriptor propertyDescriptor)
  {
    // The message and cause are passed to Exception. The layout context is kept alongside them so
    // a handler can tell which property of which layout is affected.
    super(message, cause);
    this.layoutClass = layoutClass;
    this.propertyDescriptor = propertyDescriptor;
  }

  /**
   * Returns the "layoutClass" property.
   * @return the layout class represented by the "layoutClass" property.
   */
  public Class<?> getLayoutClass()
  {
    return layoutClass;
  }

  /**
   * Sets the "layoutClass" property.
   * @param layoutClass the new layout class represented by the "layoutClass" property.
   */
  public void setLayoutClass(Class<?> layoutClass)
  {
    // This replaces the layout class given at construction. Null is accepted.
    this.layoutClass = layoutClass;
  }

  /**
   * Returns the "propertyDescriptor" property.
   * @return the property descriptor represented by the "propertyDescriptor" property.
   */
  public PropertyDescriptor getPropertyDescriptor()
  {
    return propertyDescriptor;
  }

  /**
   * Sets the "propertyDescriptor" property.
   * @param propertyDescriptor the new property descriptor represented by the "propertyDescriptor" property.
   */
  public void setPropertyDescriptor(PropertyDescriptor propertyDescriptor)
  {
    // This replaces the descriptor given at construction. Null is accepted.
    this.propertyDescriptor = propertyDescriptor;
  }

}
