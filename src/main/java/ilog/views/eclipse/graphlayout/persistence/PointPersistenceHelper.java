/*
 * Stores any IlvPoint property of any layout as a string and parses it back, with a null point and
 * the empty string standing for each other.
 */
package ilog.views.eclipse.graphlayout.persistence;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;

/**
 * Helper that manages the persistence of properties of type
 * {@link IlvPoint}.
 */
public class PointPersistenceHelper implements ILayoutPropertyPersistenceHelper {

	@Override
	public Class<?> getLayoutClass() {
		return Object.class;
	}

	@Override
	public String getPropertyName() {
		return null;
	}

	@Override
	public Class<?> getPropertyType() {
		return IlvPoint.class;
	}

	@Override
	public Object getValueForLayout(Object persistedValue) {
		if (!(persistedValue instanceof String)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.PointPersistenceHelper_InvalidPersistedValueException);
		}
		String stringValue = (String) persistedValue;
		if ("".equals(stringValue)) {
			return null;
		} else {
			// The text is split on single spaces and the first two tokens are read as x and y, so
			// "3.5 7" gives IlvPoint(3.5f, 7f); fewer tokens or non-numeric text throw.
			String[] tokens = stringValue.split(" ");
			return new IlvPoint(Float.valueOf(tokens[0]).floatValue(), Float.valueOf(tokens[1]).floatValue());
		}
	}

	@Override
	public String getValueForPersistentObject(Object valueForLayout) {
		IlvPoint value = (IlvPoint) valueForLayout;
		if (value == null) {
			return "";
		} else {
			return value.toString();
		}
	}
}
