package ilog.views.eclipse.graphlayout.util;

import java.beans.PropertyDescriptor;

import org.eclipse.ui.IWorkbenchPart;

/**
 * An interface for a measurement unit converter.
 * <p>
 * A measurement unit converter converts numerical properties back and forth between
 * the diagram coordinate system and a measurement system (e.g. mm, inch, ...).
 * The conversion should only be done for properties that are relative to the diagram
 * (e.g. node position, size, default size, ...), and it should not be done for properties
 * that are already relative to the measurement unit (e.g. spacing, border width, ...).
 * <p>
 * The converter is provided with the class of the layout output information to which the object
 * property belongs. The property descriptor, resolved in the layout output information context,
 * is also provided. It can be used to detect if the property is always relative to the
 * diagram, or relative to the diagram only under certain conditions.
 */
public interface IMeasurementUnitConverter {

  /**
   * Converts an object containing numerical values relative to the diagram 
   * (e.g. a Double, a Float, an IlvPoint, an IlvRect, ...), relative to the diagram coordinate system
   * to the same object, relative to a measurement unit (mm, points, ...).
   * <p>
   * This method does not modify the passed value object but creates 
   * a copy of it, containing the transformed value, and returns this copy.
   * <p>
   * Most implementations will convert all provided values in the same way, and
   * return an object of the same type. However, custom converters may also return
   * an object of a different type if necessary.
   * <p>
   * The provided value may be null.
   * 
   * @param part The current part.
   * @param layoutClass the output information layout class
   * @param propertyDescriptor the property descriptor to which the value belongs
   * @param object object containing value relative to the diagram
   * @return a copy of the value, relative to a measurement unit
   */
  Object diagramUnitToMeasurementUnit(IWorkbenchPart part, Class<?> layoutClass, PropertyDescriptor propertyDescriptor, Object object);

  /**
   * Converts an object containing numerical values relative to a measurement unit (mm, points, ...)
   * to the same object, relative to the diagram coordinate system.
   * <p>
   * This method does not modify the passed value but creates 
   * a copy of it, containing the transformed value, and returns this copy.
   * <p>
   * Most implementations will convert all provided values in the same way, and
   * return an object of the same type. However, custom converters may also return
   * an object of a different type if necessary.
   * <p>
   * The provided value may be null.
   * 
   * @param part The current part.
   * @param layoutClass the output information layout class
   * @param propertyDescriptor the property descriptor to which the value belongs
   * @param measuredObject object containing value relative to a measurement unit
   * @return a copy of the value, relative to the diagram coordinate system
   */
  Object measurementUnitToDiagramUnit(IWorkbenchPart part, Class<?> layoutClass, PropertyDescriptor propertyDescriptor, Object measuredObject);

}
