package ilog.views.eclipse.graphlayout.util;

import java.util.Collections;

import org.eclipse.gef.EditPart;

/**
 * This edit context is used when editing one edit part only.
 * 
 */
public class LayoutSimpleEditContext extends LayoutEditContext {

	/**
	 * Creates a new <code>LayoutSimpleEditContext</code> based on a given edit part.
	 * @param editPart
	 *            This edit part will be used to create command to modify the properties.
	 */
	public LayoutSimpleEditContext(final EditPart editPart) {
		// This passes a one-element collection. getEditPart relies on its only element being this
		// part.
		super(Collections.singleton(editPart));
	}

	/**
	 * Gets the edit part.
	 * @return The edit part.
	 */
	public EditPart getEditPart() {
		return super.getEditParts().iterator().next();
	}

	@Override
	public LayoutSimpleEditContext clone() {
		// The copy refers to the same edit part and keeps the target property descriptor.
		LayoutSimpleEditContext context = new LayoutSimpleEditContext(getEditPart());
		context.setTargetPropertyDescriptor(getTargetPropertyDescriptor());
		return context;
	}
}
