package ilog.views.eclipse.graphlayout.labellayout;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.GraphLayoutStatusCodes;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.Log;
import ilog.views.eclipse.graphlayout.internal.CompoundCommand;
import ilog.views.eclipse.graphlayout.internal.LabelLayoutCommand;
import ilog.views.eclipse.graphlayout.internal.UndoableCommand;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.LabelingModelEvent;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.osgi.util.NLS;

/**
 * <code>LabelingModel</code> is a wrapper for the runtime
 * <code>IlvLabelingModel</code> class.
 */
public class LabelingModel
    extends AbstractLabelingModel
    implements CommandStackEventListener
{

    /**
     * Number of labels from which the label layout is no longer recorded
     * step by step for undo when using the undoable version of the
     * LabelingModel; -1 means no limit
     */
    private int undoLimit = -1;
  
    // used to store the command created in beforeLayout method. It will be used 
    // in afterLayout hook.
    private Command compoundCommand;
    
    // is true if undo/redo support on the command stack is enabled
    private boolean isUndoRedo;
    
    /**
     * Nesting depth of beforeLayout/afterLayout calls on the root model. The compound command is
     * created only when the depth goes from 0 to 1, and it is executed only when the depth returns
     * to 0.
     */
    private int rec = 0;
    
    /**
     * True between the pre- and post-change events of a LabelLayoutCommand on the command stack.
     * While it is set, model events are dropped, so executing, undoing or redoing that command
     * does not start a new label layout.
     */
    private boolean duringLayout = false;
    /**
     * True only while super.fireLabelingModelEvent runs. A layout started from there is not
     * recorded as an undo step.
     */
    private boolean autoLayout = false;
    
    /**
     * Creates a new <code>LabelingModel</code> for labeling the given
     * <code>editPart</code>.
     * 
     * @param editPart
     *          Edit part for which label layout will be calculated
     */
    public LabelingModel(IGrapherEditPart editPart)
    {
        this(editPart, false);
    }

    /**
     * Creates a new undoable labeling model for <code>editPart</code>.
     * @param epart Edit part for which label layout will be calculated.
     * @param isUndoRedo If <code>true</code> the labeling model 
     *        will use the root labeling model to support undo on the 
     *        registered command stack   
     */
    public LabelingModel(IGrapherEditPart epart, boolean isUndoRedo) 
    {
        this(epart, null, isUndoRedo);
    }
    
    /**
     * @return <code>true</code> if the labeling model supports undo on the
     *      command stack
     */
    public boolean isUndoRedo() {
        return isUndoRedo;
    }

    /**
     * The listener is registered only when undo is enabled and an edit domain exists. dispose()
     * removes it under the same conditions.
     */
    private LabelingModel(IGrapherEditPart editPart, AbstractLabelingModel rootModel, boolean isUndoRedo)
    {
        super(editPart, rootModel);
        this.isUndoRedo = isUndoRedo;
        if (isUndoRedo) {
            EditDomain domain = getContents().getRoot().getViewer().getEditDomain();
            if (domain != null) {
                domain.getCommandStack().addCommandStackEventListener(this);
            }
        }        
    }

    /**
     * creates the shared labeling model for the <code>editPart</code>
     */
    public IlvLabelingModel createLabelingModel(Object editPart) 
    {
        // Child models are always created as plain LabelingModel. A subclass must override this
        // method so that its children get its own type; if it does not, this method throws.
        if (this.getClass().equals(LabelingModel.class)) {
            return new LabelingModel((IGrapherEditPart)editPart, getRootLabelingModel(), isUndoRedo());
        } else {
            String message = NLS.bind(GraphLayoutMessages.ShouldBeOverriden, this.getClass().getName());
            throw new RuntimeException(message);
        }
    }
    
    
    /**
     if the runtime labeling model will be undoable add the command to the compound command.
     Execute the command in any case.
     */
    public void executeCommand(Command command) 
    {
        // Recording happens before execution. The command is recorded only while the root holds a
        // compound command, which is between the outermost beforeLayout and afterLayout.
        if (isUndoRedo)  {
            addToCompoundCommand(command);
        }

        if (command != null) {
            command.execute();
        }
    }

    protected Command createCompoundCommand() {
        return new LabelLayoutCommand();
    }
    
    protected Command getCompoundCommand() {
        // The compound command exists only on the root model. Child models reach it through the
        // root, so the root must be a LabelingModel.
        return ((LabelingModel)getRootLabelingModel()).compoundCommand;
    }

    protected void addToCompoundCommand(Command command) {
        // Any override of createCompoundCommand must return a CompoundCommand, or this cast fails.
        if (getCompoundCommand() != null) {
            ((CompoundCommand) getCompoundCommand()).add(command);
        } 
    }
    
    protected void executeCompoundCommand(Command command) {
        // Going through the command stack makes the step undoable. Without an edit domain the
        // error is logged and the command runs directly, with no undo entry.
        EditDomain domain = getContents().getRoot().getViewer().getEditDomain();
        if (domain != null) {
            domain.getCommandStack().execute(command);
        } else {
            Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_NO_EDIT_DOMAIN, GraphLayoutMessages.NoEditDomain);
            command.execute();
        }
    }

    /**
     * undo support 
     */
    public void beforeLayout(IlvLabelLayout layout, boolean initialData) {
        // Only the root counts nesting, so nested layouts share one compound command.
        if (getRootLabelingModel() == this) {
            if (rec == 0) {
                // make sure all the needed affected elements are at the correct position
                getContents().getFigure().getUpdateManager().performValidation();
                // The figures are validated first so that the layout reads the labels at their
                // current positions.
                compoundCommand = createCompoundCommand();
            } 
            rec++;
        }
     
        super.beforeLayout(layout, initialData);
    }
    
    /**
     * undo support
     */
    public void afterLayout(IlvLabelLayout layout, final IlvLabelLayoutReport report, boolean initialData) {
     
        if (getRootLabelingModel() == this) {
            // An inner call only decrements the depth. Recording continues until the outermost
            // call ends.
            rec--;
            if (rec > 0) {
                super.afterLayout(layout, report, initialData);
                return;
            }
            
            // the autoLayout is true when the labels are layouted by
            // the fireLabelingModelEvent method during running other layouts
            if (autoLayout || !isUndoRedo) {
                compoundCommand = null;
                super.afterLayout(layout, report, initialData);
                return;
            }

            
            final EditDomain domain = getContents().getRoot().getViewer().getEditDomain();
            // When the label count reaches the limit, the single UndoableCommand.INSTANCE is
            // pushed instead of the recorded steps. For example, with undoLimit 100 and 150
            // labels, the marker is pushed. With -1 the recorded steps are always used.
            if (undoLimit != -1 && getLabelsCount() >= undoLimit) { // don't need more undo steps than the limit
                if (domain != null) {
                    domain.getCommandStack().execute(UndoableCommand.INSTANCE);
                } else {
                    Log.error(GraphLayoutPlugin.getDefault(), GraphLayoutStatusCodes.ERROR_NO_EDIT_DOMAIN, GraphLayoutMessages.NoEditDomain);
                    UndoableCommand.INSTANCE.execute();
                }
            } else {
                executeCompoundCommand(compoundCommand);
            }

            compoundCommand = null;
        }
        
        // Non-root models always reach this call. The root reaches it after its command has been
        // executed.
        super.afterLayout(layout, report, initialData);
    }      
    
    protected void fireLabelingModelEvent(LabelingModelEvent evt) {
        if (duringLayout) {
            return;
        }
        
        autoLayout = true;

        super.fireLabelingModelEvent(evt);
        autoLayout = false;
    }
    
    /**
     * Listens to Command Stack events
     */
    public void stackChanged(CommandStackEvent event) {
        // Only LabelLayoutCommand events change duringLayout. Every other command leaves it
        // unchanged.
        if (!(event.getCommand() instanceof LabelLayoutCommand)) {
            return;
        }
        if (event.isPreChangeEvent()) {
            duringLayout = true;
        }
        if (event.isPostChangeEvent()) {
            duringLayout = false;
        }
    }
    
    public synchronized void dispose() {
        super.dispose();
        if (isUndoRedo) {
            EditDomain domain = getContents().getRoot().getViewer().getEditDomain();
            if (domain != null) {
                domain.getCommandStack().removeCommandStackEventListener(this);
            }
        }
    }
}
