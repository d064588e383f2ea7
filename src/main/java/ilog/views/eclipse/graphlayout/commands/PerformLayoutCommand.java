package ilog.views.eclipse.graphlayout.commands;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.GraphLayoutStatusCodes;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.Log;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveMultipleLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;
import ilog.views.eclipse.graphlayout.util.LayoutUtil;

import org.eclipse.draw2d.Animation;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.osgi.util.NLS;

/**
 * This command class is used to perform a graph layout. From the viewer and
 * the model object of the graph, the layout source can be retrieved and the
 * associated layout can be done.
 * <p>This command performs a Layout on a viewer. It computes a Layout with the layout object present 
 * on the viewer. While the layout runs, it temporarily replaces the commandStack of the editDomain
 * associated to this viewer so it is possible for the developer to call this command from the
 * commandStack of the viewer.<br>
 * 
 * You can create your own PerformLayout Command by extending this object. The
 * ILayoutSource from the modelObj can be retreived, and the
 * ILayoutSource method used to do the layout
 * 
 */
public class PerformLayoutCommand extends Command {
	private static final boolean DEFAULT_ANIMATION_ENABLED = true;

	/**
	 * The default animation duration in milliseconds.
	 */
	public static final int		DEFAULT_ANIMATION_DURATION = 800;

	private EditPartViewer		viewer;
	private Object				modelObj;
	private Command				layoutCommand;

	private static final int	DEFAULT_LAYOUT_TYPE		= -1;

	private int					layoutType				= DEFAULT_LAYOUT_TYPE;
	private Object				layoutReport;
	private boolean				animationEnabled		= DEFAULT_ANIMATION_ENABLED;
	private int					animationDuration		= DEFAULT_ANIMATION_DURATION;

	/**
	 * Creates a new PerformLayout command for a given EditPartViewer with a
	 * modelObject referencing a registered layout source (graph).
	 * 
	 * @param layoutSource 
	 * 		The layout source.
	 */
	public PerformLayoutCommand(ILayoutSource layoutSource) {
		// The viewer and model come from the source, and the three-argument constructor checks
		// them against each other.
		this(layoutSource.getViewer(), layoutSource.getModel());
	}

	/**
	 * Creates a new PerformLayout command for a given graph.
	 */
	public PerformLayoutCommand(IGrapherEditPart grapher) {
		this(grapher.getViewer(), grapher.getModel());
	}	
	
	/**
	 * Creates a new PerformLayout command for a given EditPartViewer with a
	 * modelObject referencing a registered layout source (graph).
	 * @param viewer The viewer containing the graph
	 * @param modelObj The model object (typically the model of the graph) used as <i>key</i> to 
	 * 					retrieve the layout from the viewer.
	 */
	public PerformLayoutCommand(EditPartViewer viewer, Object modelObj) {		
		// -1 selects all layouts, which is also the default layout type.
		this(viewer, modelObj, DEFAULT_LAYOUT_TYPE);
	}

	/**
	 * Creates a new PerformLayout command for a given graph with a
	 * specific layout type.
	 * @param layoutSource The layout source.
	 * @param layoutType The layout type. (-1, 0, 1 or 2).
	 */
	public PerformLayoutCommand(ILayoutSource layoutSource, int layoutType) {
		this(layoutSource.getViewer(), layoutSource.getModel(), layoutType);
		
	}

	/**
	 * Creates a new PerformLayout command for a given graph with a
	 * specific layout type.
	 * @param grapher The grapher.
	 * @param layoutType The layout type. (-1, 0, 1 or 2).
	 */
	public PerformLayoutCommand(IGrapherEditPart grapher, int layoutType) {
		this(grapher.getViewer(), grapher.getModel(), layoutType);		
	}
	
	/**
	 * Creates a new PerformLayout command for a given EditPartViewer with a
	 * modelObject referencing a registered layout source and with a specific layout type.
	 * 
	 * @param viewer
	 *            The viewer containing the graph
	 * @param modelObj
	 *            The model object (typically the model of the graph) used as
	 *            <i>key</i> to retrieve the layout from the viewer.
	 * @param layoutType
	 *          The layout type.
	 *@see #getLayoutType()
	 */
	public PerformLayoutCommand(EditPartViewer viewer, Object modelObj, int layoutType) {
		super(GraphLayoutMessages.PerformLayoutCommand_Label);
		
		if (viewer == null){
			throw new IllegalArgumentException(GraphLayoutMessages.PerformLayoutCommand_NullViewerException);
		}
		if (modelObj == null){
			throw new IllegalArgumentException(GraphLayoutMessages.PerformLayoutCommand_NullModelObjectException);
		}
				
		// The model object must be registered as a layout source for this viewer. The source is
		// looked up again on every execute through getLayoutSource.
		if (LayoutUtil.isLayoutSource(viewer, modelObj) == false) {
			throw new IllegalArgumentException(GraphLayoutMessages.PerformLayoutCommand_ModelObjectNotReferencedByALayoutSourceException);
		}
		this.viewer = viewer;
		this.modelObj = modelObj;
		setLayoutType(layoutType);
	}

	/**
	 * Verifies if the layout type is correct.
	 */
	private boolean isLayoutTypeCorrect(int type) {
		// Accepted range is -1 to 2. Per execute, -1 means all layouts, 0 the graph layout, 1 the
		// link layout and 2 the label layout.
		if (type >= ILayoutSource.ALL_LAYOUTS && type <= ILayoutSource.LABEL_LAYOUT)
			return true;
		else 
			return false;
	}

	/**
	 * Return the Viewer linked to this command.
	 * 
	 * @return The graph viewer
	 */
	public final EditPartViewer getViewer() {
		return viewer;
	}

	/**
	 * Return the MdelObject linked to this command.
	 * 
	 * @return the ModelObject
	 */
	public final Object getModelObject() {
		return modelObj;
	}

	protected final ILayoutSource getLayoutSource() {
		return LayoutUtil.getLayoutSource(getViewer(), getModelObject());
	}

	/**
	 * True only after an execute that left a command on the temporary stack.
	 */
	public boolean canUndo() {		
		if (getLayoutCommand() != null)
			return true;
		return false;
	}

	private Command getLayoutCommand() {
		return layoutCommand;
	}

	private void setLayoutCommand(Command layoutCommand) {
		this.layoutCommand = layoutCommand;
	}

	protected final EditDomain getEditDomain() {
		return getViewer().getEditDomain();
	}

	/**
	 * Gets the animation duration in milliseconds.
	 * @return The duration in milliseconds.
	 */
	public int getAnimationDuration() {
		return animationDuration;
	}

	/**
	 * Sets the animation duration in milliseconds.
	 * @param animationDuration The duration in milliseconds.
	 * @throws IllegalArgumentException if the specified duration is negative.
	 */
	public void setAnimationDuration(int animationDuration) {
		// Zero is accepted. Only negative durations are rejected.
		if (animationDuration < 0)
			throw new IllegalArgumentException(NLS
					.bind(
							GraphLayoutMessages.PerformLayoutCommand_InvalidAnimationDurationException,
							new Object[] { Integer.valueOf(animationDuration) }));
		this.animationDuration = animationDuration;
	}

	/**
	 * Gets whether the layout change animation is enabled.
	 * @return true if the animation is enabled; otherwise false.
	 */
	public boolean isAnimationEnabled() {
		return animationEnabled;
	}

	/**
	 * Sets whether the layout change animation is enabled.
	 * @param animationEnabled true to enable the animation; false to disable it
	 */
	public void setAnimationEnabled(boolean animationEnabled) {
		this.animationEnabled = animationEnabled;
	}

	@Override
	public void execute() {		
		ILayoutSource layoutSource = getLayoutSource();
		// An uninitialized source is logged but not thrown. The command simply does nothing and
		// canUndo stays false.
		if (!layoutSource.isInitialized()){
			RuntimeException e = new RuntimeException(GraphLayoutMessages.PerformLayoutCommand_LayoutSourceNotInitializedException);
			Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_PERFORM_LAYOUT, 
				GraphLayoutMessages.PerformLayoutCommand_PerformLayoutException, e);
			return;
		}
		
		// Types 0, 1 and 2 need the matching layout on the source. Without it a warning is logged
		// and the command returns with no undo command. Type -1 skips this check.
		switch (layoutType) {
		case ILayoutSource.GRAPH_LAYOUT:
			if (layoutSource.getGraphLayout() == null){
				Log.warning(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.WARNING_NO_GRAPHLAYOUT_SET, 
					GraphLayoutMessages.PerformLayoutCommand_PerformGraphLayoutWarning);
				return;
			}
			break;
		case ILayoutSource.LINK_LAYOUT:
			if (layoutSource.getLinkLayout() == null){
				Log.warning(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.WARNING_NO_LINKLAYOUT_SET, 
					GraphLayoutMessages.PerformLayoutCommand_PerformLinkLayoutWarning);
				return;
			}
			break;
		case ILayoutSource.LABEL_LAYOUT:
			if (layoutSource.getLabelLayout() == null){
				Log.warning(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.WARNING_NO_LABELLAYOUT_SET, 
					GraphLayoutMessages.PerformLayoutCommand_PerformLabelLayoutWarning);
				return;
			}
			break;
		}

		boolean recursiveAll = true;
		
		IlvGraphLayout graphLayout = layoutSource.getGraphLayout();
		IlvGraphLayout containerLayout;
		
		// In recursive mode the graph layout itself serves as the container. Link layout (type 1)
		// is refused there with an error, and nothing is run.
		if (isRecursive(graphLayout)) {
			containerLayout = graphLayout;
			if (ILayoutSource.LINK_LAYOUT == layoutType){
				Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_LINKLAYOUT_UNSUPPORTED, 
						GraphLayoutMessages.PerformLayoutCommand_LinkLayoutUnsupportedError);
				return;
			}
		} else {
			// A plain source uses its own container and lays out only its own level (recursiveAll
			// false). A recursive child borrows the top-level source's container and keeps
			// recursiveAll true.
			if (LayoutUtil.isRecursiveLayoutSourceChild(layoutSource.getEditPart()) == false) {
				containerLayout = layoutSource.getContainerLayout();
				recursiveAll = false;
			} else {
				containerLayout = LayoutUtil.getTopLevelLayoutSource(layoutSource.getEditPart()).getContainerLayout();				
			}
		}

		// Unlike the earlier checks, which log and return, a missing container is logged and then
		// thrown to the caller.
		if (containerLayout == null) {
			RuntimeException e =new RuntimeException(GraphLayoutMessages.PerformLayoutCommand_NullContainerLayoutException);
			Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_PERFORM_LAYOUT, 
				GraphLayoutMessages.PerformLayoutCommand_PerformLayoutException, e);
			throw e;
		}

		// The layout runs on a temporary command stack so that its changes can be undone as one command
		CommandStack currentCommandStack = getEditDomain().getCommandStack();
		CommandStack commandStack = new CommandStack();
		getEditDomain().setCommandStack(commandStack);
		try {
			
			switch (layoutType) {
			case ILayoutSource.ALL_LAYOUTS:
				setAllLayoutsActive(containerLayout);
				break;
			case ILayoutSource.GRAPH_LAYOUT:
				setGraphLayoutActive(containerLayout);
				break;
			case ILayoutSource.LINK_LAYOUT:
				setLinkLayoutActive(containerLayout);
				break;
			case ILayoutSource.LABEL_LAYOUT:
				setLabelLayoutActive(containerLayout);
				break;
			default:
				break;
			}
			
			// markBegin records the figure positions before the layout. Animation.run then moves
			// them to the new positions over the configured duration.
			if (isAnimationEnabled())
				Animation.markBegin();
			
			// A recursive child is laid out through the top-level container. This assumes that
			// container is an IlvRecursiveLayout, or the cast fails.
			if (LayoutUtil.isRecursiveLayoutSourceChild(layoutSource.getEditPart())){
				layoutReport = ((IlvRecursiveLayout)containerLayout).performLayout(layoutSource.getEditPart(), true, true, recursiveAll);
			}
			else {
				layoutReport = containerLayout.performLayout(true, true, recursiveAll);
			}
			
			if (isAnimationEnabled())
				Animation.run(getAnimationDuration());
			
			// A run of type 0, 1 or 2 switched off the other sub-layouts. They are switched back
			// on here so later layouts on the same container find them all active. Type -1 already
			// left them all active.
			if (getLayoutType()!=ILayoutSource.ALL_LAYOUTS){
				setAllLayoutsActive(containerLayout);
			}
			
			// Keeps the commands the layout left on the temporary stack (a label layout run inside
			// the graph layout pushes its own) as this command's undo and redo target. It is null
			// when the layout pushed nothing, which makes canUndo false and undo and redo do nothing.
			Object[] pushed = commandStack.getCommands();
			if (pushed.length > 1) {
				CompoundCommand all = new CompoundCommand();
				for (Object command : pushed) {
					all.add((Command) command);
				}
				setLayoutCommand(all);
			} else {
				setLayoutCommand(commandStack.getUndoCommand());
			}
		}
		catch (Throwable e) {
			Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_PERFORM_LAYOUT, 
				GraphLayoutMessages.PerformLayoutCommand_PerformLayoutException, e);
			throw new RuntimeException(e);
		} finally {
			// Restored in finally, so a failed layout never leaves the edit domain on the
			// temporary stack. Otherwise later editor commands would land on a stack nobody
			// undoes.
			getEditDomain().setCommandStack(currentCommandStack);
		}
	}

	/**
	 * Only hierarchical and tree layouts can report recursive mode. Any other layout, or null,
	 * counts as not recursive.
	 */
	protected boolean isRecursive(IlvGraphLayout graphLayout) {
		if (graphLayout instanceof IlvHierarchicalLayout)
		{
			return ((IlvHierarchicalLayout)graphLayout).isRecursiveLayoutMode();
		}
		else if (graphLayout instanceof IlvTreeLayout)
		{
			return (((IlvTreeLayout)graphLayout).isRecursiveLeafLayoutMode());
		}
		return false;
	}

	/**
	 * Layouts that are neither recursive-multiple nor multiple are left unchanged, here and in the
	 * three methods below.
	 */
	private void setAllLayoutsActive(IlvGraphLayout containerLayout) {
		assert containerLayout != null : "The container layout must not be null.";
		// The recursive variant propagates the active flags through nested levels. The plain
		// multiple layout sets them on itself only.
		if (containerLayout instanceof IlvRecursiveMultipleLayout) {
			((IlvRecursiveMultipleLayout) containerLayout).propagateFirstGraphLayoutActive(true);
			((IlvRecursiveMultipleLayout) containerLayout).propagateSecondGraphLayoutActive(true);
			((IlvRecursiveMultipleLayout) containerLayout).propagateLabelLayoutActive(true);
		} else if (containerLayout instanceof IlvMultipleLayout) {
			((IlvMultipleLayout) containerLayout).setFirstGraphLayoutActive(true);
			((IlvMultipleLayout) containerLayout).setSecondGraphLayoutActive(true);
			((IlvMultipleLayout) containerLayout).setLabelLayoutActive(true);
		} 			
	}

	private void setGraphLayoutActive(IlvGraphLayout containerLayout) {
		assert containerLayout != null : "The container layout must not be null.";
		if (containerLayout instanceof IlvRecursiveMultipleLayout) {
			((IlvRecursiveMultipleLayout) containerLayout).propagateFirstGraphLayoutActive(true);
			((IlvRecursiveMultipleLayout) containerLayout).propagateSecondGraphLayoutActive(false);
			((IlvRecursiveMultipleLayout) containerLayout).propagateLabelLayoutActive(false);
		} else if (containerLayout instanceof IlvMultipleLayout) {
			((IlvMultipleLayout) containerLayout).setFirstGraphLayoutActive(true);
			((IlvMultipleLayout) containerLayout).setSecondGraphLayoutActive(false);
			((IlvMultipleLayout) containerLayout).setLabelLayoutActive(false);
		}
	}

	private void setLinkLayoutActive(IlvGraphLayout containerLayout) {
		assert containerLayout != null : "The container layout must not be null.";
		if (containerLayout instanceof IlvRecursiveMultipleLayout) {
			((IlvRecursiveMultipleLayout) containerLayout).propagateFirstGraphLayoutActive(false);
			((IlvRecursiveMultipleLayout) containerLayout).propagateSecondGraphLayoutActive(true);
			((IlvRecursiveMultipleLayout) containerLayout).propagateLabelLayoutActive(false);
		} else if (containerLayout instanceof IlvMultipleLayout) {
			((IlvMultipleLayout) containerLayout).setFirstGraphLayoutActive(false);
			((IlvMultipleLayout) containerLayout).setSecondGraphLayoutActive(true);
			((IlvMultipleLayout) containerLayout).setLabelLayoutActive(false);
		}
	}

	private void setLabelLayoutActive(IlvGraphLayout containerLayout) {
		assert containerLayout != null : "The container layout must not be null.";
		if (containerLayout instanceof IlvRecursiveMultipleLayout) {
			((IlvRecursiveMultipleLayout) containerLayout).propagateFirstGraphLayoutActive(false);
			((IlvRecursiveMultipleLayout) containerLayout).propagateSecondGraphLayoutActive(false);
			((IlvRecursiveMultipleLayout) containerLayout).propagateLabelLayoutActive(true);
		} else if (containerLayout instanceof IlvMultipleLayout) {
			((IlvMultipleLayout) containerLayout).setFirstGraphLayoutActive(false);
			((IlvMultipleLayout) containerLayout).setSecondGraphLayoutActive(false);
			((IlvMultipleLayout) containerLayout).setLabelLayoutActive(true);
		} 			
	}

	@Override
	public void undo() {
		// Delegates to the command captured during execute. With none captured, undo has no
		// effect.
		if (getLayoutCommand() != null)
			getLayoutCommand().undo();
	}

	@Override
	public void redo() {
		// Replays the captured command rather than running the layout again, so redo restores the
		// same positions.
		if (getLayoutCommand() != null)
			getLayoutCommand().redo();
	}

	/**
	 * Gets the graph layout report.
	 * @return the graph layout report obtained after the layout.
	 */
	public IlvGraphLayoutReport getGraphLayoutReport() {
		// Null before execute, or when the last layout returned a different report type.
		return layoutReport instanceof IlvGraphLayoutReport
				? (IlvGraphLayoutReport) layoutReport
				: null;
	}

	/**
	 * Gets the label layout report.
	 * @return the label layout report obtained after the layout.
	 */
	public IlvLabelLayoutReport getLabelLayoutReport() {
		// Null before execute, or when the last layout returned a different report type.
		return layoutReport instanceof IlvLabelLayoutReport
				? (IlvLabelLayoutReport) layoutReport
				: null;
	}

	/**
	 * Gets the layout type.
	 * @return the layout type (-1, 0, 1 or 2).
	 */
	public final int getLayoutType() {
		return layoutType;
	}

	/**
	 * Sets the type of the layout.
	 * @param layoutType
	 *            The layout type (-1, 0, 1 or 2)
	 */
	public void setLayoutType(int layoutType) {
		if (!isLayoutTypeCorrect(layoutType))
			throw new IllegalArgumentException(NLS
					.bind(
							GraphLayoutMessages.PerformLayoutCommand_InvalidLayoutTypeException,
							new Object[] { Integer.valueOf(layoutType) }));
		this.layoutType = layoutType;
	}	
}
