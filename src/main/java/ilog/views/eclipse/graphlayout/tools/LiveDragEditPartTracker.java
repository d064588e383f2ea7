package ilog.views.eclipse.graphlayout.tools;

import ilog.views.eclipse.graphlayout.internal.CompoundCommand;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.tools.DragEditPartsTracker;

/**
 * A DragEditPartsTracker that recomputes the startLocation whenever the
 * absolute location of the source figure changes while showing feedback.
 * It also collects the commands created while the dragging occurs on a
 * temporary command stack and executes them as a single command when the
 * tracker is deactivated.
 *
 */
public class LiveDragEditPartTracker extends DragEditPartsTracker {

	private CommandStack commandStack;
	private CommandStack tempStack;

	/**
	 * Creates a new LiveDragEditPartTracker.
	 * @param sourceEditPart the source edit part
	 */
	public LiveDragEditPartTracker(EditPart sourceEditPart) {
		super(sourceEditPart);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.tools.AbstractTool#showSourceFeedback()
	 */
	@Override
	protected void showSourceFeedback() {
		GraphicalEditPart sourceEP = (GraphicalEditPart) getSourceEditPart();
		// Copy the bounds, because translateToAbsolute changes the rectangle it is given. This
		// snapshot is taken before feedback, since showing feedback can move the figure during a
		// live drag.
		Rectangle oldRectangle = new Rectangle(sourceEP.getFigure().getBounds());
		sourceEP.getFigure().translateToAbsolute(oldRectangle);
		super.showSourceFeedback();
		Rectangle newRectangle = new Rectangle(sourceEP.getFigure().getBounds());
		sourceEP.getFigure().translateToAbsolute(newRectangle);

		if (!newRectangle.equals(oldRectangle)) 
		{
			// Shift the start location by the distance the figure moved, so the drag delta stays
			// relative to the figure. Example: a move of (10, 5) turns a start of (100, 100) into
			// (110, 105).
			Dimension delta = newRectangle.getLocation().getDifference(oldRectangle.getLocation());
			Point start = getStartLocation();
			start.translate(delta);
			setStartLocation(start);
		}		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.tools.SelectionTool#handleCommandStackChanged()
	 */
	protected boolean handleCommandStackChanged() {
		// Do not change the selection
		// and do not stop the dragging.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.tools.DragTracker#performDrag()
	 */
	protected void performDrag() {
		// Intentionally does nothing.
	}

	/**
	 * Replaces the command stack of the edit domain by a temporary one,
	 * which collects the commands created while dragging.
	 *
	 */
	@Override
	public void activate() {
		// Keep the original stack so deactivate can put it back.
		commandStack = getSourceEditPart().getViewer().getEditDomain()
				.getCommandStack();
		// Commands executed while dragging go onto this stack instead.
		tempStack = new CommandStack();
		getSourceEditPart().getViewer().getEditDomain().setCommandStack(
				tempStack);
		// The tool listens to the stack that deactivate stops it listening to.
		super.activate();
	}

	/**
	 * Restores the original command stack and executes the commands
	 * that have accumulated.
	 * 
	 */
	@Override
	public void deactivate() {
		super.deactivate();
		// Runs after super.deactivate. Several commands are wrapped into one so the drag becomes a
		// single entry on the original stack.
		Object[] commands = tempStack.getCommands();
		if (commands.length > 1) {
			CompoundCommand compound = new CompoundCommand();
			for (int i = 0; i < commands.length; i++) {
				compound.add((Command)commands[i]);
			}
			// The original stack must be restored before executing; otherwise the result would
			// land on the temporary stack.
			getSourceEditPart().getViewer().getEditDomain().setCommandStack(
					commandStack);
			getSourceEditPart().getViewer().getEditDomain().getCommandStack()
					.execute(compound);
		} else if (commands.length == 1) {
			getSourceEditPart().getViewer().getEditDomain().setCommandStack(
					commandStack);
			getSourceEditPart().getViewer().getEditDomain().getCommandStack()
					.execute((Command) commands[0]);
		} else {
			// Nothing was collected, so only the original stack is restored.
			getSourceEditPart().getViewer().getEditDomain().setCommandStack(
					commandStack);
		}
	}	
}
