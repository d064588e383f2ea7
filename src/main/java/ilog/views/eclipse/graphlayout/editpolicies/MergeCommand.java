package ilog.views.eclipse.graphlayout.editpolicies;

import org.eclipse.gef.commands.Command;

/**
 * Interface for <code>GEF</code> <code>Command</code> that can be merged.
 * 
 * 
 */
public interface MergeCommand {
    /**
     * Merge the given command with this one if possible, i.e. if the given
     * command can be treated as a modification of this one.
     * 
     * @param command
     *            to merge
     * @return true if merge is done
     */
    public boolean mergeWith(Command command);
}
