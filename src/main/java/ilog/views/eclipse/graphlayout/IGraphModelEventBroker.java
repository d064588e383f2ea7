package ilog.views.eclipse.graphlayout;

/**
 * An interface to implement in order to provide the mechanism to send 
 * {@link GraphModelEvent} between contents of a {@link org.eclipse.gef.GraphicalViewer}
 * and a {@link ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout}. 
 */
public interface IGraphModelEventBroker {

}
