package ilog.views.eclipse.graphlayout.persistence;

import ilog.views.eclipse.graphlayout.util.LayoutSimpleEditContext;

import org.eclipse.gef.EditPart;

/**
 * This class defines the edit context used by the layout persistence.
 */
public class LayoutPersistenceEditContext extends LayoutSimpleEditContext {

	/**
	 * Constructs an edit context for the given edit part.
	 * 
	 * @param editPart
	 *            The edit part.
	 */
	public LayoutPersistenceEditContext(EditPart editPart) {
		super(editPart);
	}

	@Override
	public LayoutPersistenceEditContext clone() {
		LayoutPersistenceEditContext clone = new LayoutPersistenceEditContext(getEditPart());
		clone.setTargetPropertyDescriptor(getTargetPropertyDescriptor());
		return clone;
	}
}
