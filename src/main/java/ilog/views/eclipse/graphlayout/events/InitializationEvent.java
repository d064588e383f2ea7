package ilog.views.eclipse.graphlayout.events;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;

import java.util.EventObject;

/**
 * {@link java.util.EventObject} class that represents an initialization event for
 * an {@link ILayoutSource}.
 * @see ILayoutSource
 * 
 */
public class InitializationEvent extends EventObject {

    private static final long serialVersionUID = -2794477838581171580L;

    /**
     * Constructs a new initialization event.
     * @param source the layout source, must not be <code>null</code>.
     * @throws IllegalArgumentException if the source is <code>null</code>.
     */
    public InitializationEvent(ILayoutSource source) {
        // Callers must pass a non-null layout source; a null source ends in
        // IllegalArgumentException.
        super(source);
        if (source == null) {
            throw new IllegalArgumentException(GraphLayoutMessages.InitializationEvent_NullLayoutSourceException);
        }
    }
}
