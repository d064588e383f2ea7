package ilog.views.eclipse.graphlayout.internal;

/**
 * This class implements a command for label layout.
 * 
 */
public class LabelLayoutCommand
		extends
			CompoundCommand {

    /**
     * Creates an empty command.
     */
    public LabelLayoutCommand ()
    {
        // Takes the default layout label. As in the parent, execute runs nothing.
        super();
    }

}
