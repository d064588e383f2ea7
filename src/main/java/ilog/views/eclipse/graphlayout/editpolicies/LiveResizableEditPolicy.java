/*
 * Makes moving and resizing a figure live and undoable as one step. On each feedback event during
 * a drag, the policy gets the host's command for the request, executes it at once and revalidates
 * the figure. It then merges that command into the last collected one, or appends it to a compound
 * command created on first use. When the feedback is erased, the compound is labeled by request
 * type and handed to the command stack once, and the field is cleared for the next drag. The
 * handles it creates pass drags to the live trackers.
 */
package ilog.views.eclipse.graphlayout.editpolicies;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.internal.CompoundCommand;
import ilog.views.eclipse.graphlayout.internal.tools.LiveResizeTracker;
import ilog.views.eclipse.graphlayout.tools.LiveDragEditPartTracker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Handle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.handles.MoveHandle;
import org.eclipse.gef.handles.ResizeHandle;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * An extension of <code>ResizableEditPolicy</code> that keeps coherency of
 * Undo/Redo commands when dragging selection handles: when moving, a single
 * command is added to the command stack.
 * 
 * 
 */
public class LiveResizableEditPolicy extends ResizableEditPolicy {

    /**
     * Commands of the drag in progress; null until a drag produces its first command.
     */
    private CompoundCommand compoundCommand = null;

    private CompoundCommand getCompoundCommand() {
        if (compoundCommand == null)
            compoundCommand = new CompoundCommand();
        return compoundCommand;
    }

    @Override
    public void eraseSourceFeedback(Request request) {
        super.eraseSourceFeedback(request);
        // A drag that yielded no command leaves this null, so nothing reaches the command stack.
        if (compoundCommand != null) {
            if (REQ_MOVE.equals(request.getType()))
                compoundCommand.setLabel(GraphLayoutMessages.MoveCommandLabel);
            if (REQ_RESIZE.equals(request.getType()))
                compoundCommand
                        .setLabel(GraphLayoutMessages.ResizeCommandLabel);

            getHost().getViewer().getEditDomain().getCommandStack().execute(
                    compoundCommand);
        }
        // Cleared on every erase so the next drag collects into a fresh compound.
        compoundCommand = null;
    }

    @Override
    protected IFigure getDragSourceFeedbackFigure() {
        // The host figure itself serves as feedback, since the executed commands already move it
        // live instead of a ghost being drawn.
        return getHostFigure();
    }

    @Override
    protected void showChangeBoundsFeedback(ChangeBoundsRequest request) {
        Command command = getCommand(request);
        if (command != null) {
            command.execute();
            // Validating right away lets the figure show its new bounds before the next mouse
            // event arrives.
            getHostFigure().getUpdateManager().performValidation();
            if (!mergeCommand(command))
                getCompoundCommand().add(command);
        }
    }

    private boolean mergeCommand(Command command) {
        List commands = getCompoundCommand().getCommands();
        // Only the most recent command is offered the merge; if it refuses, the new command is
        // appended instead.
        if (commands.size() > 0
                && commands.get(commands.size() - 1) instanceof MergeCommand) {
            return ((MergeCommand) commands.get(commands.size() - 1))
                    .mergeWith(command);
        }
        return false;
    }

    @Override
    protected List<?> createSelectionHandles() {
        // -1 gets a move handle plus one resize handle for each of the eight compass directions,
        // all using the live trackers.
        if (getResizeDirections() != -1)
            return super.createSelectionHandles();

        List list = new ArrayList();
        GraphicalEditPart host = (GraphicalEditPart) getHost();
        list.add(createMoveHandle(host));
        list.add(createHandle(host, PositionConstants.EAST));
        list.add(createHandle(host, PositionConstants.SOUTH_EAST));
        list.add(createHandle(host, PositionConstants.SOUTH));
        list.add(createHandle(host, PositionConstants.SOUTH_WEST));
        list.add(createHandle(host, PositionConstants.WEST));
        list.add(createHandle(host, PositionConstants.NORTH_WEST));
        list.add(createHandle(host, PositionConstants.NORTH));
        list.add(createHandle(host, PositionConstants.NORTH_EAST));
        return list;

    }

    /**
     * Creates the SelectionHandle (i.e., feedback) for the primary editpart in
     * the direction given.
     * 
     * @param owner
     *            the primary editpart
     * @param direction
     *            one of the compass directions
     * @return the handle
     */
    @SuppressWarnings("unchecked")
    static Handle createHandle(final GraphicalEditPart owner, int direction) {
        // Copied into a final local so the anonymous handle can pass it to its tracker.
        final int d = direction;
        return new ResizeHandle(owner, direction) {
            @Override
            protected DragTracker createDragTracker() {
                return new LiveResizeTracker(getOwner(), d);
            }
        };
    }

    /**
     * Creates the move handle for the given editpart.
     * 
     * @param owner
     *            the editpart
     * @return the new instance
     */
    @SuppressWarnings("unchecked")
    static Handle createMoveHandle(GraphicalEditPart owner) {
        return new MoveHandle(owner) {
            @Override
            protected DragTracker createDragTracker() {
                return new LiveDragEditPartTracker(getOwner());
            }
        };
    }
}
