package ilog.views.eclipse.graphlayout.internal.tools;

import ilog.views.eclipse.graphlayout.internal.CompoundCommand;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.tools.ResizeTracker;

/**
 * A resize tracker. showSourceFeedback compares the owner figure's bounds,
 * translated to absolute coordinates, before and after
 * super.showSourceFeedback, and shifts the start location by the movement of
 * the dragged side or corner.
 */
public class LiveResizeTracker extends ResizeTracker {

    /**
     * Creates a new LiveResizeTracker.
     * @param owner
     * @param direction
     */
    public LiveResizeTracker(GraphicalEditPart owner, int direction) {
        super(owner, direction);
        this.owner = owner;
    }

    /**
     * @see org.eclipse.gef.tools.ResizeTracker#showSourceFeedback()
     */
    protected void showSourceFeedback() {
        GraphicalEditPart gep = owner;
        // translateToAbsolute changes its argument in place, so a copy is translated and the
        // figure's own bounds stay untouched.
        Rectangle oldBounds = new Rectangle(gep.getFigure().getBounds());
        gep.getFigure().translateToAbsolute(oldBounds);

        // Bounds are compared across this call to see how far the figure itself moved while
        // feedback was shown.
        super.showSourceFeedback();

        Rectangle currentBounds = new Rectangle(gep.getFigure().getBounds());
        gep.getFigure().translateToAbsolute(currentBounds);
        // With no change the start location stays as it is.
        if (currentBounds.equals(oldBounds))
            return;
        Dimension delta = null;
        // Each direction measures the point on the dragged side or corner. For WEST with old
        // bounds (100,40,50,20) and new (90,40,60,20), left goes from (100,50) to (90,50), so
        // delta is (-10,0).
        switch (getResizeDirection()) {
        case PositionConstants.WEST:
            delta = currentBounds.getLeft().getDifference(oldBounds.getLeft());
            break;
        case PositionConstants.EAST:
            delta = currentBounds.getRight().getDifference(
                    oldBounds.getRight());
            break;
        case PositionConstants.NORTH:
            delta = currentBounds.getTop().getDifference(oldBounds.getTop());
            break;
        case PositionConstants.SOUTH:
            delta = currentBounds.getBottom().getDifference(
                    oldBounds.getBottom());
            break;
        case PositionConstants.NORTH_EAST:
            delta = currentBounds.getTopRight().getDifference(
                    oldBounds.getTopRight());
            break;
        case PositionConstants.NORTH_WEST:
            delta = currentBounds.getTopLeft().getDifference(
                    oldBounds.getTopLeft());
            break;
        case PositionConstants.SOUTH_EAST:
            delta = currentBounds.getBottomRight().getDifference(
                    oldBounds.getBottomRight());
            break;
        case PositionConstants.SOUTH_WEST:
            delta = currentBounds.getBottomLeft().getDifference(
                    oldBounds.getBottomLeft());
            break;
        default:
            break;
        }
        // Shifting the start by the movement already applied makes the next mouse delta count only
        // the part not yet applied.
        Point startLoc = getStartLocation();
        startLoc.translate(delta);
        setStartLocation(startLoc);
    }

    /**
     * Overridden to do nothing, so that no drag is performed when the
     * tracker finishes.
     * @see org.eclipse.gef.tools.AbstractTool#performDrag()
     */
    protected void performDrag() {
        // do nothing here
    }
    
    /**
     * Overridden to ignore command stack changes while the tracker is
     * active.
     * @see org.eclipse.gef.tools.AbstractTool#handleCommandStackChanged()
     */
    protected boolean handleCommandStackChanged() {
        // do nothing here
        return false;
    }

    private GraphicalEditPart owner;

    /**
     * Returns the edit part used as the owner of this tool.
     * @return The owner edit part.
     */
    private EditPart getOwnerEditpart() {
        return owner;
    }

    private CommandStack commandStack; // Editor default command stack 
    private CommandStack tempStack; // Temporary command stack used during dragging
    
    /**
     * Sets the command stack on a temporary command stack, to be able to delay 
     * executing the commands until the drag is finished.
     * @see org.eclipse.gef.tools.AbstractTool#activate()
     */
    public void activate() {
        // Keep the editor's stack so it can be restored in deactivate.
        commandStack = getOwnerEditpart().getViewer().getEditDomain()
            .getCommandStack();
        tempStack = new CommandStack();
        // While the tracker is active, commands run on the edit domain go to the temporary stack.
        getOwnerEditpart().getViewer().getEditDomain().setCommandStack(tempStack) ;
        // The tool listens to the stack that deactivate stops it listening to.
        super.activate();
    }
    
    /**
     * Restores the editor default command stack and executes on it the
     * commands contained in the temporary command stack, combined into one
     * compound command when there are several.
     * @see org.eclipse.gef.tools.AbstractTool#deactivate()
     */
    public void deactivate() {
        super.deactivate();
        Object[] cmds = tempStack.getCommands();
        // Several commands are executed on the editor stack as one compound command.
        if (cmds.length > 1) {
            CompoundCommand cmd = new CompoundCommand();
            for (int c = 0; c < cmds.length; c++)
                cmd.add((Command) cmds[c]);
            getOwnerEditpart().getViewer().getEditDomain().setCommandStack(commandStack);
            getOwnerEditpart().getViewer().getEditDomain().getCommandStack().execute(cmd);
        } else if (cmds.length == 1){
            getOwnerEditpart().getViewer().getEditDomain().setCommandStack(commandStack);
            getOwnerEditpart().getViewer().getEditDomain().getCommandStack().execute((Command) cmds[0]);
        } else {
            // With no commands, only the editor stack is restored.
            getOwnerEditpart().getViewer().getEditDomain().setCommandStack(commandStack);
        }
        // The next activate creates a new temporary stack.
        tempStack = null;

    }

}
