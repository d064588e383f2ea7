package ilog.views.eclipse.graphlayout.util;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.gef.EditPart;
import org.eclipse.ui.IEditorPart;

/**
 * Class allowing to retain information about the context which the Layout Edit
 * Manager is working in. It contains the part of hierarchy to be laid out (the
 * part of hierarchy displayed - the main use case) or the full chart.
 * <p>
 */
public class LayoutEditContext implements Cloneable {

	/** The part of hierarchy in this context. */
	private Collection<EditPart> editParts;

	/** Target property descriptor. */
	private PropertyDescriptor targetPropertyDescriptor;

	/**
	 * Creates a new context with the given edit parts.
	 * @param editParts the edit parts of this context
	 */
	public LayoutEditContext(Collection<? extends EditPart> editParts) {
		super();

		// At least one edit part is required; getEditorPart() depends on a first element existing.
		if ((editParts == null) || (editParts.size() == 0))
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutEditContext_EditPartRequiredErrorMessage);

		// Read-only view; changes to the caller's collection still show through it.
		this.editParts = Collections.unmodifiableCollection(editParts);
	}

	/**
	 * Returns the part of hierarchy for this context.
	 * @return the part of hierarchy
	 */
	public Collection<EditPart> getEditParts() {
		return this.editParts;
	}

	/**
	 * Gets the target property descriptor.
	 * @return the target property descriptor
	 */
	public PropertyDescriptor getTargetPropertyDescriptor() {
		return targetPropertyDescriptor;
	}

	/**
	 * Sets the target property descriptor.
	 * @param targetPropertyDescriptor the target property descriptor
	 */
	public void setTargetPropertyDescriptor(PropertyDescriptor targetPropertyDescriptor) {
		this.targetPropertyDescriptor = targetPropertyDescriptor;
	}

	/**
	 * Returns the editor part this context belongs to.
	 * @return the editor part
	 */
	public final IEditorPart getEditorPart() {
		// The editor is found from the first edit part in iteration order.
		return GraphLayoutPlugin.getDefault().getEditorPart(getEditParts().iterator().next());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public LayoutEditContext clone() {
		// The copy shares the same edit parts but not the target property descriptor, which starts
		// as null.
		return new LayoutEditContext(getEditParts());
	}
}
