package ilog.views.eclipse.graphlayout;

import ilog.views.eclipse.graphlayout.internal.CompoundCommand;
import ilog.views.eclipse.graphlayout.internal.LayoutCommand;
import ilog.views.eclipse.graphlayout.internal.UndoableCommand;
import ilog.views.eclipse.graphlayout.runtime.GraphModelEvent;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * A graph model that incrementally builds a model of nodes and links registered
 * in this model, based on {@link IGrapherEditPart} conected to it.
 * <p>
 * Each command passed to {@link #executeCommand(Command)} is executed. In case
 * of undo/redo support, it is also added via
 * {@link #addToCompoundCommand(Command)} to the compound command, which stores
 * all operations in the graph model during the layout (see
 * {@link #getCompoundCommand()}), and which is then executed via
 * {@link #executeCompoundCommand(org.eclipse.gef.commands.Command)} at the
 * end of a layout.
 * 
 */
@SuppressWarnings("serial")
public class GraphModel extends AbstractGraphModel {

	/**
	 * Only the top-level model keeps a compound command; nested models reach it through
	 * getCompoundCommand(). It is null outside a top-level layout.
	 */
	private Command compoundCommand;

	private boolean isUndoRedo;

	/**
	 * A value of -1 means no limit, so the collected compound command is always what goes to the
	 * command stack.
	 */
	private int undoLimit = -1;
	
	/**
	 * True only while fireGraphModelEvent runs. During that time executeCommand records nothing
	 * and afterLayout sends nothing to the command stack.
	 */
	private boolean autoLayout = false;

	/**
	 * Create a graph model child for this model, without undo/redo support.
	 * 
	 * @param container
	 *            The container contained by this model.
	 */
	public GraphModel(IGrapherEditPart container) {
		this(container, false);
	}

	/**
	 * Create a graph model for this model.
	 * 
	 * @param container
	 *            The container contained by this model.
	 * @param undoRedo
	 *            The undoRedo.
	 */
	public GraphModel(IGrapherEditPart container, boolean undoRedo) {
		super(container);
		isUndoRedo = undoRedo;
	}

	@Override
	protected IlvGraphModel createGraphModel(Object container) {
		// Only an exact GraphModel can create its own child models. A subclass must override this
		// method, or creating a nested model throws.
		if (getClass().equals(GraphModel.class)) {
			return new GraphModel((IGrapherEditPart) container, isUndoRedo);
		}
		throw new RuntimeException(NLS.bind(
				GraphLayoutMessages.ShouldBeOverriden, getClass().getName()));
	}

	@Override
	public void beforeLayout(IlvGraphLayout algo, boolean incremental) {
		// A new command is started only by the top-level model when no nested layout is counted. A
		// nested layout reuses the command already started, so all of its changes end up in one
		// entry.
		if (getParentModel() == null && numberOfNestedLayouts == 0) {
			// We are the parent model, create a new compound command
			compoundCommand = createCompoundCommand();
		}
		super.beforeLayout(algo, incremental);
	}

	/**
	 * Create a compound command for this graph model. Called only on the top
	 * level graph model, at the beginning of the layout. By default, return a
	 * compound command. Override this method to return a specific layout
	 * command.
	 */
	protected Command createCompoundCommand() {
		return new LayoutCommand();
	}

	/**
	 * Add the given command to the compound command used for the edit request.
	 */
	protected void addToCompoundCommand(Command command) {
		((CompoundCommand) getCompoundCommand()).add(command);
	}

	/**
	 * Execute the compound command.
	 * 
	 * @param command
	 *            The compound command to execute.
	 */
	protected void executeCompoundCommand(Command command) {
		// With no edit domain, the command still runs but no command stack records it. Status code
		// 31 marks this case.
		EditDomain domain = getContents().getRoot().getViewer().getEditDomain();
		if (domain != null)
			domain.getCommandStack().execute(command);
		else {
			Log.error(GraphLayoutPlugin.getDefault(),
					GraphLayoutStatusCodes.ERROR_NO_EDIT_DOMAIN, GraphLayoutMessages.NoEditDomain);
			command.execute();
		}
	}

	@Override
	public void afterLayout(IlvGraphLayout algo, IlvGraphLayoutReport report,
			boolean incremental) {
		if (getParentModel() == null) {
			// While more than one layout is still counted, the outer layout is unfinished. The
			// command is kept so only the outermost call executes it.
			if ((numberOfNestedLayouts - 1) > 0) {
				super.afterLayout(algo, report, incremental);
				return;
			}
			if (!autoLayout && isUndoRedo) {
				EditPartViewer viewer = getContents().getRoot().getViewer();
				EditDomain domain = viewer.getEditDomain();

				// Nodes plus links are compared with the limit. For example, with a limit of 100,
				// 60 nodes and 40 links reach it. UndoableCommand.INSTANCE then goes to the stack
				// in place of the collected command.
				if (undoLimit != -1
						&& (getNodesCount() + getLinksCount()) >= undoLimit) {
					if (domain != null)
						domain.getCommandStack().execute(
								UndoableCommand.INSTANCE);
					else {
						Log.error(GraphLayoutPlugin.getDefault(),
								GraphLayoutStatusCodes.ERROR_NO_EDIT_DOMAIN,
								GraphLayoutMessages.NoEditDomain);
						UndoableCommand.INSTANCE.execute();
					}
				} else {
					executeCompoundCommand(compoundCommand);
				}
			}
			// The command is cleared even when it was not executed, such as in an auto layout. The
			// next top-level layout then starts from a fresh one.
			compoundCommand = null;
		}
		super.afterLayout(algo, report, incremental);
	}

	/**
	 * Get the compound command, used during an edit request. for undo/redo
	 * support. Only used when isUndoRedo is <code>true</code>.
	 * 
	 * @see #isUndoRedo
	 */
	protected Command getCompoundCommand() {
		// Every ancestor must be a GraphModel, or the cast fails.
		GraphModel parent = this;
		while (parent.getParentModel() != null) {
			parent = (GraphModel) parent.getParentModel();
		}
		return parent.compoundCommand;
	}

	@Override
	public void executeCommand(Command command) {
		if (isUndoRedo && !autoLayout) {
			addToCompoundCommand(command);
		}
		if (command != null) {
			command.execute();
		}
	}

	/**
	 * Returns <code>true</code> if the current layout is automatic, meaning
	 * that there is no CommandStack involved in the layout operation.
	 * 
	 * @return <code>true</code> if this an auto layout, <code>false</code>
	 *         otherwise.
	 */
	final protected boolean isAutoLayout() {
		return autoLayout;
	}
	
	@Override
	protected void fireGraphModelEvent(GraphModelEvent event) {
		// While the event is dispatched, the model counts as an auto layout, so commands run at
		// once and no undo entry is recorded.
		autoLayout = true;
		super.fireGraphModelEvent(event);
		autoLayout = false;
	}

	/**
	 * Sets whether the layout of this model has undo and redo support.
	 * 
	 * @param undoRedo
	 *            Defines whether the layout supports undo and redo.
	 */
	public void setUndoRedo(boolean undoRedo) {
		isUndoRedo = undoRedo;
	}
	
	/**
	 * Indicates whether the layout has undo and redo support.
	 * 
	 * @return Whether the layout supports redo and undo.
	 */
	public boolean isUndoRedo() {
		return isUndoRedo;
	}

	/**
	 * Sets the limit from which the unique undo/redo entry is used. If the
	 * size of the model is greater than or equal to this limit, the model will
	 * set a unique undo entry.
	 * 
	 * @param size The maximum number of items during a layout after which 
	 * the undo/redo mechanism is not used.
	 * @see #getUndoLimit()
	 */
	public void setUndoLimit(int size) {
		undoLimit = size;
	}

	/**
	 * Gets the limit of the size of the model, from which the undo entry is
	 * unique.
	 * 
	 * @return The number of items that must be reached in order to trigger 
	 * an undoable command.
	 * @see #setUndoLimit(int)
	 */
	public int getUndoLimit() {
		return undoLimit;
	}
	
	
}
