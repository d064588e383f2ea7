package ilog.views.eclipse.graphlayout.persistence;

import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;

import org.eclipse.gef.EditPart;
import org.eclipse.ui.IEditorPart;

/**
 * This class defines an editing context.
 * 
 * @deprecated This class is part of an experimental layout persistence
 *             mechanism and should no longer be used.
 */
@Deprecated
public class EditingContext extends LayoutPersistenceEditContext {

	/**
	 * Constructs an editing context associated to the given edit part.
	 * 
	 * @param editPart
	 *            an edit part.
	 */
	public EditingContext(EditPart editPart) {
		super(editPart);
	}

	/**
	 * Returns the editor part associated with the given edit part.
	 * 
	 * @param editPart
	 *            An edit part.
	 * @return the associated editor part.
	 * 
	 * @deprecated use
	 *             {@link GraphLayoutPlugin#getEditorPart(org.eclipse.gef.EditPart)}
	 *             instead
	 */
	@Deprecated
	public static IEditorPart getEditorPart(EditPart editPart) {
		return GraphLayoutPlugin.getDefault().getEditorPart(editPart);
	}

	@Override
	public EditingContext clone() {
		EditingContext clone = new EditingContext(getEditPart());
		clone.setTargetPropertyDescriptor(getTargetPropertyDescriptor());
		return clone;
	}
}
