package ilog.views.eclipse.graphlayout.util;

import org.eclipse.ui.IWorkbenchPart;

/**
 * An identity converter, which does not transform values at all.
 */
public class IdentityUnitConverter extends AbstractMeasurementUnitConverter
{

  /**
   * {@inheritDoc}
   */
  @Override
  protected double diagramUnitToMeasurementUnit(IWorkbenchPart part, Number number)
  {
    return number.doubleValue();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Number measurementUnitToDiagramUnit(IWorkbenchPart part, double value)
  {
    // The value is autoboxed to a Double. The caller narrows it for integer property types.
    return value;
  }

}
