package ilog.views.eclipse.graphlayout.util;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;

import java.beans.PropertyDescriptor;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An abstract base class for implementations of IMeasurementUnitConverter.
 * Most of the code needed to support structured property values is implemented here. 
 */
public abstract class AbstractMeasurementUnitConverter implements IMeasurementUnitConverter
{
  
  /**
   * Returns true if a value is supported by the converter.
   * By default, the converter supports Numbers, IlvPoint and IlvRect.
   */
  private boolean isSupported(Object value) {
	  // Null counts as supported, although the public methods return null before asking.
	  if (value == null)
		  return true;
	  if (value instanceof Number 
			  || value instanceof IlvPoint 
			  || value instanceof IlvRect)
		  return true;
	  return false;
  }

  /**
   * This is the conversion for one scalar. Points and rectangles call it once per component.
   */
  protected abstract double diagramUnitToMeasurementUnit(IWorkbenchPart part, Number number);

  /**
   * {@inheritDoc}
   */
  public Object diagramUnitToMeasurementUnit(IWorkbenchPart part, Class<?> layoutClass, PropertyDescriptor propertyDescriptor, Object object) {
	// check arguments
	if (layoutClass == null)
      throw new IllegalArgumentException(GraphLayoutMessages.AbstractMeasurementUnitConverter_NoLayoutClassErrorMessage);
    if (propertyDescriptor == null)
      throw new IllegalArgumentException(GraphLayoutMessages.AbstractMeasurementUnitConverter_NoPropertyDescriptorErrorMessage);
    // A null value passes through unchanged in both directions.
    if (object == null)
      return null;
    if (isSupported(object) == false)
      throw new IllegalArgumentException(NLS.bind(
		  GraphLayoutMessages.AbstractMeasurementUnitConverter_InvalidValueTypeErrorMessage, object.getClass().getName()));

    // This may be null. In that case every value is treated as relative and converted.
    LayoutMeasurementUnitInfo mui = GraphLayoutPlugin.getDefault().getMeasurementUnitInformation(layoutClass);
    // is the property relative?
    boolean relative = true;
    // Relativity is only checked for Number values. IlvPoint and IlvRect values are always
    // converted.
    if (object instanceof Number && mui != null)
    	relative = mui.isRelative(propertyDescriptor.getName(), ((Number)object).doubleValue());
    // if it's not relative, just return the value
    if (relative == false)
      return object;
    if (object instanceof IlvPoint) {
      IlvPoint src = (IlvPoint)object;
      // The result is a new object, and the input is left unmodified.
      IlvPoint dst = new IlvPoint();
      dst.setLocation(diagramUnitToMeasurementUnit(part, Double.valueOf(src.getX())), 
          			  diagramUnitToMeasurementUnit(part, Double.valueOf(src.getY())));
      return dst;
    } 
    if (object instanceof IlvRect) {
      IlvRect src = (IlvRect)object;
      IlvRect dst = new IlvRect();
      // Width and height go through the same conversion as the x and y coordinates.
      dst.setFrame(diagramUnitToMeasurementUnit(part, Double.valueOf(src.getX())),
          diagramUnitToMeasurementUnit(part, Double.valueOf(src.getY())),
          diagramUnitToMeasurementUnit(part, Double.valueOf(src.getWidth())),
          diagramUnitToMeasurementUnit(part, Double.valueOf(src.getHeight())));
      return dst;      
    }
    // assume value is a Number
    return diagramUnitToMeasurementUnit(part, (Number)object);
  }

  /**
   * This returns a Number, which the public method narrows to the property's type.
   */
  protected abstract Number measurementUnitToDiagramUnit(IWorkbenchPart part, double value);

  /**
   * {@inheritDoc}
   */
  public Object measurementUnitToDiagramUnit(IWorkbenchPart part, Class<?> layoutClass, PropertyDescriptor propertyDescriptor, Object object) {
    // check arguments
    if (layoutClass == null)
      throw new IllegalArgumentException(GraphLayoutMessages.AbstractMeasurementUnitConverter_NoLayoutClassErrorMessage);
    if (propertyDescriptor == null)
      throw new IllegalArgumentException(GraphLayoutMessages.AbstractMeasurementUnitConverter_NoPropertyDescriptorErrorMessage);
    if (object == null)
      return null;
	if (isSupported(object) == false)
      throw new IllegalArgumentException(NLS.bind(
  		  GraphLayoutMessages.AbstractMeasurementUnitConverter_InvalidValueTypeErrorMessage, object.getClass().getName()));

    LayoutMeasurementUnitInfo mui = GraphLayoutPlugin.getDefault().getMeasurementUnitInformation(layoutClass);
    // is the property relative?
    boolean relative = true;
    if (object instanceof Number && mui != null)
    	relative = mui.isRelative(propertyDescriptor.getName(), ((Number)object).doubleValue());
    // if it's not relative, just return the value
    if (relative == false)
        return object;
    if (object instanceof IlvPoint) {
      IlvPoint src = (IlvPoint)object;
      IlvPoint dst = new IlvPoint();
      dst.setLocation(measurementUnitToDiagramUnit(part, src.getX()).doubleValue(), 
    		  		  measurementUnitToDiagramUnit(part, src.getY()).doubleValue());
      return dst;
    } 
    if (object instanceof IlvRect) {
      IlvRect src = (IlvRect)object;
      IlvRect dst = new IlvRect();
      dst.setFrame(measurementUnitToDiagramUnit(part, src.getX()).doubleValue(),
          		   measurementUnitToDiagramUnit(part, src.getY()).doubleValue(),
          		   measurementUnitToDiagramUnit(part, src.getWidth()).doubleValue(),
                   measurementUnitToDiagramUnit(part, src.getHeight()).doubleValue());
      return dst;      
    }
    // assume value is a Number
    Number number = measurementUnitToDiagramUnit(part, ((Number)object).doubleValue());
    // return the value accordingly to the property type
    Class<?> type = propertyDescriptor.getPropertyType();
    if (float.class == type || Float.class == type)
      return Float.valueOf(number.floatValue());
    if (double.class == type || Double.class == type)
      return Double.valueOf(number.doubleValue());
    // The narrowing conversions truncate. For example, a Double of 2.7 becomes 2 for an int
    // property.
    if (int.class == type || Integer.class == type)
      return Integer.valueOf(number.intValue());
    if (long.class == type || Long.class == type)
      return Long.valueOf(number.longValue());
    if (short.class == type || Short.class == type)
      return Short.valueOf(number.shortValue());
    if (byte.class == type || Byte.class == type)
      return Byte.valueOf(number.byteValue());
    // Any other property type receives the Number exactly as the subclass returned it.
    return number;
  }

  /**
   * Returns the display associated to the given part, or the default
   * display if there is no part.
   * This helper method can be called from subclasses of this class.
   * @param activePart the part, may be null
   * @return the display associated to the part
   */
  protected Display getDisplay(IWorkbenchPart activePart) 
  {
	  // no part: fall back to the default display
	  if (activePart == null)
	  {
		  // Without a part there is no shell to ask for a display.
		  return Display.getDefault();
	  }
	  else
		  return activePart.getSite().getShell().getDisplay();
  }
  

}
