/*
 * Translates the grid layout's nodeComparator property between the comparator constants of
 * IlvGridLayout and small integers kept in a persistent configuration. getValueForPersistentObject
 * turns each constant into a code from 1 to 9, and getValueForLayout turns those codes back into
 * the same constants, so both methods must keep the same numbering.
 */
package ilog.views.eclipse.graphlayout.persistence;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;

import java.util.Comparator;

/**
 * Helper class for the customization of the persistence of the
 * IlvGridLayout.nodeComparator property.
 */
public class GridLayoutNodeComparatorPersistenceHelper implements ILayoutPropertyPersistenceHelper {

	@Override
	public Class<?> getLayoutClass() {
		return IlvGridLayout.class;
	}

	@Override
	public String getPropertyName() {
		return "nodeComparator";
	}

	@Override
	public Class<?> getPropertyType() {
		return Comparator.class;
	}

	@Override
	public Object getValueForLayout(Object persistedValue) {
		// Only an Integer is accepted as a persisted value; any code outside 1 to 9, including the
		// 0 written for an unrecognised comparator, reads back as null.
		if (!(persistedValue instanceof Integer)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.GridLayoutNodeComparatorPersistenceHelper_InvalidPersistedValueException);
		}
		switch (((Integer) persistedValue).intValue()) {
		case 1:
			return IlvGridLayout.AUTOMATIC_ORDERING;
		case 2:
			return IlvGridLayout.ASCENDING_WIDTH;
		case 3:
			return IlvGridLayout.DESCENDING_WIDTH;
		case 4:
			return IlvGridLayout.ASCENDING_HEIGHT;
		case 5:
			return IlvGridLayout.DESCENDING_HEIGHT;
		case 6:
			return IlvGridLayout.ASCENDING_AREA;
		case 7:
			return IlvGridLayout.DESCENDING_AREA;
		case 8:
			return IlvGridLayout.ASCENDING_INDEX;
		case 9:
			return IlvGridLayout.DESCENDING_INDEX;
		default:
			return null;
		}
	}

	@Override
	public Integer getValueForPersistentObject(Object value) {
		// Matching is by reference, so only the IlvGridLayout constant instances themselves get a
		// code; any other comparator, or null, falls through to 0.
		if (IlvGridLayout.AUTOMATIC_ORDERING == value)
			return Integer.valueOf(1);
		if (IlvGridLayout.ASCENDING_WIDTH == value)
			return Integer.valueOf(2);
		if (IlvGridLayout.DESCENDING_WIDTH == value)
			return Integer.valueOf(3);
		if (IlvGridLayout.ASCENDING_HEIGHT == value)
			return Integer.valueOf(4);
		if (IlvGridLayout.DESCENDING_HEIGHT == value)
			return Integer.valueOf(5);
		if (IlvGridLayout.ASCENDING_AREA == value)
			return Integer.valueOf(6);
		if (IlvGridLayout.DESCENDING_AREA == value)
			return Integer.valueOf(7);
		if (IlvGridLayout.ASCENDING_INDEX == value)
			return Integer.valueOf(8);
		if (IlvGridLayout.DESCENDING_INDEX == value)
			return Integer.valueOf(9);
		return Integer.valueOf(0);
	}
}
