package ilog.views.eclipse.graphlayout.source;

import ilog.views.eclipse.graphlayout.events.InitializationEvent;

/**
 * An IInitializationListener interface must be implemented in order to know when an ILayoutSource is
 * initialized. A layout source that is not top level waits for the top level layout source to be
 * initialized before initializing itself.
 * 
 */
public interface IInitializationListener {

    /**
     * Invoked when the ILayoutSource this listener is added to is initialized.
     */
    public void layoutSourceInitialized(InitializationEvent event);

}
