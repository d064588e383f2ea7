package ilog.views.eclipse.graphlayout.internal;

import org.eclipse.gef.commands.Command;

/**
 * This class is the base class for commands that cannot be undone.
 */
public class UndoableCommand extends Command
{
  /**
   * A static instance of this class that can be used in place 
   * of the creation
   * of a {@code new UndoableCommand();}.
   */
  public static final UndoableCommand INSTANCE = new UndoableCommand();
  /**
   * @return {@code false} always.
   */
  public boolean canUndo()
  {
    // Reports the command as not undoable, so the command stack offers no undo for it.
    return false;
  }
}
