/*
 * Converts the bus layout's node comparator between the sorting constants of IlvBusLayout and
 * small Integer codes, so a saved configuration holds a number rather than a Comparator object.
 * The persistence provider uses this helper when the layout class, the property name
 * nodeComparator and the Comparator type all match. It calls getValueForPersistentObject when
 * saving and getValueForLayout when loading.
 */
package ilog.views.eclipse.graphlayout.persistence;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;

import java.util.Comparator;

/**
 * Persistence helper for the <code>nodeComparator</code> property of
 * <code>IlvBusLayout</code> class.
 */
public class BusLayoutNodeComparatorPersistenceHelper
        implements ILayoutPropertyPersistenceHelper
{
    public Class<?> getLayoutClass()
    {
        return IlvBusLayout.class;
    }

    public String getPropertyName()
    {
        return "nodeComparator"; //$NON-NLS-1$
    }

    public Class<?> getPropertyType()
    {
        return Comparator.class;
    }

    public Object getValueForLayout(Object persistentValue)
    {
        // Codes 1 to 8 reverse the mapping in getValueForPersistentObject, and any other Integer,
        // such as the 0 written for an unknown comparator, yields null. A null or non-Integer
        // value falls to the exception below.
        if (persistentValue instanceof Integer) {
            switch (((Integer) persistentValue).intValue()) {
            case 1:
                return IlvBusLayout.ASCENDING_HEIGHT;
            case 2:
                return IlvBusLayout.DESCENDING_HEIGHT;
            case 3:
                return IlvBusLayout.ASCENDING_WIDTH;
            case 4:
                return IlvBusLayout.DESCENDING_WIDTH;
            case 5:
                return IlvBusLayout.ASCENDING_AREA;
            case 6:
                return IlvBusLayout.DESCENDING_AREA;
            case 7:
                return IlvBusLayout.ASCENDING_INDEX;
            case 8:
                return IlvBusLayout.DESCENDING_INDEX;
            default:
                return null;
            }
        } else {
            throw new IllegalArgumentException(
                    GraphLayoutMessages.BusLayoutNodeComparatorPersistenceHelper_InvalidPersistedValueException);
        }
    }

    public Integer getValueForPersistentObject(Object value)
    {
        // Matches by identity against the shared constants, so only those exact instances get
        // codes 1 to 8. An equal but distinct comparator, a custom one, or null maps to 0.
        if (IlvBusLayout.ASCENDING_HEIGHT == value) {
            return 1;
        }
        if (IlvBusLayout.DESCENDING_HEIGHT == value) {
            return 2;
        }
        if (IlvBusLayout.ASCENDING_WIDTH == value) {
            return 3;
        }
        if (IlvBusLayout.DESCENDING_WIDTH == value) {
            return 4;
        }
        if (IlvBusLayout.ASCENDING_AREA == value) {
            return 5;
        }
        if (IlvBusLayout.DESCENDING_AREA == value) {
            return 6;
        }
        if (IlvBusLayout.ASCENDING_INDEX == value) {
            return 7;
        }
        if (IlvBusLayout.DESCENDING_INDEX == value) {
            return 8;
        }
        return 0;
    }
}
