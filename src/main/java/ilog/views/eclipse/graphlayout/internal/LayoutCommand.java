package ilog.views.eclipse.graphlayout.internal;

/**
 * This class is the base class for the layout commands.
 */
public class LayoutCommand extends CompoundCommand
{
    
}
