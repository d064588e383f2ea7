package ilog.views.eclipse.graphlayout.internal;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;

import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * This class implements a command that contains a set of commands.
 * Undo / redo are delegated to a GEF compound command holding them;
 * execute does nothing.
 */

public class CompoundCommand extends Command {

	/**
	 * Holds the added commands. Undo, redo, the can-checks and getCommands all delegate to it.
	 */
	private org.eclipse.gef.commands.CompoundCommand compoundCommand = new org.eclipse.gef.commands.CompoundCommand();
    
    /**
     * Creates an empty command.
     */
    public CompoundCommand ()
    {
        super();
        // Commands created without a label get the layout command label.
        setLabel(GraphLayoutMessages.LayoutCommandLabel);
    }

    /**
     * Creates an empty command with the given label.
     * @param label The label
     */
    public CompoundCommand (String label)
    {
        super();
        setLabel(label);
    }

    /**
     * Add a command into this command.
     */
    public void add(Command c)
    {
        compoundCommand.add(c);
    }
    
    /**
     * Undo the sequence of commands in reverse order.
     */
    @Override
    public void undo()
    {
        compoundCommand.undo();
    }
    
    /**
     * Redo the sequence of commands.
     */
    @Override
    public void redo()
    {
        compoundCommand.redo();
    }
    
    /**
     * This runs none of the added commands, so they must already have taken effect before this
     * command is executed. Undo and redo then act on them as if they had run.
     */
    @Override
    public void execute() {
    }
    
    public boolean canExecute()
    {
    	return compoundCommand.canExecute();
    }
    
    public boolean canUndo()
    {
    	return compoundCommand.canUndo();
    }

	public List<?> getCommands() {
		return compoundCommand.getCommands();
	}
}
