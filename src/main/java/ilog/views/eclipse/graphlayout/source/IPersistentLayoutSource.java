package ilog.views.eclipse.graphlayout.source;

/**
 * A marker subinterface of ILayoutSource.
 * 
 */
public interface IPersistentLayoutSource extends ILayoutSource {
}
