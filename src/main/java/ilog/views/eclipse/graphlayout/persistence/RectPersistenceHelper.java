/*
 * Stores any IlvRect property of any layout as a string and parses it back; a null rectangle is
 * written as the empty string, which reads back as null.
 */
package ilog.views.eclipse.graphlayout.persistence;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;

/**
 * Helper that manages the persistence of properties of type
 * {@link IlvRect}.
 */
public class RectPersistenceHelper implements ILayoutPropertyPersistenceHelper {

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
		return IlvRect.class;
	}

	@Override
	public Object getValueForLayout(Object persistedValue) {
		if (!(persistedValue instanceof String)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.RectPersistenceHelper_InvalidPersistedValueException);
		}
		String stringValue = (String) persistedValue;
		if ("".equals(stringValue)) {
			return null;
		} else {
			// The first four space-separated tokens become the four float arguments, so "0 0 10
			// 20" gives IlvRect(0f, 0f, 10f, 20f); extra tokens are ignored, and fewer than four
			// throw.
			String[] tokens = stringValue.split(" ");
			return new IlvRect(Float.valueOf(tokens[0]).floatValue(), Float.valueOf(tokens[1]).floatValue(), Float
					.valueOf(tokens[2]).floatValue(), Float.valueOf(tokens[3]).floatValue());

		}
	}

	@Override
	public String getValueForPersistentObject(Object valueForLayout) {
		IlvRect value = (IlvRect) valueForLayout;
		if (value == null) {
			return "";
		} else {
			return value.toString();
		}
	}
}
