package ilog.views.eclipse.graphlayout.source;

import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;

import org.eclipse.gef.EditPartViewer;

/**
 * This interface is the root one of all graph layout sources. An ILayoutSource holds a graph layout, a
 * link layout and a label layout for a Grapher EditPart.
 * 
 */
public interface ILayoutSource {

    /**
     * ALL_LAYOUTS is -1, so it lies outside the 0 to 2 range of the single layout indices and
     * cannot be confused with one of them.
     */
    public static final int ALL_LAYOUTS = -1;
    /**
     * These indices are offset by one from the ILayoutChangeListener types: GRAPH_LAYOUT is 0 here
     * but 1 there, and LABEL_LAYOUT is 2 here but 3 there. Passing one of these values to
     * addLayoutChangeListener selects a different listener list.
     */
    public static final int GRAPH_LAYOUT = 0;
    public static final int LINK_LAYOUT = 1;
    public static final int LABEL_LAYOUT = 2;

    /**
     * Returns the IlvGraphLayout that holds all of underlying source layouts.
     * 
     * @return the container layout
     */
    public IlvGraphLayout getContainerLayout();

    /**
     * Returns true if this layout source acts recursively. isTopLevel() must be true when isRecursive() is
     * true. See isTopLevel().
     * 
     * @return true if this layout source acts recursively
     */
    public boolean isRecursive();

    /**
     * Returns true if the underlying IGrapherEditPart is top level, false otherwise. Note that a
     * recursive layout source is also top level, used in this case to handle the whole Grapher contents.
     * 
     * @return true if the IGrapherEditPart is top level
     */
    public boolean isTopLevel();

    /**
     * Returns true if the model associated to this ILayoutSource is a child of a recursive layout source,
     * false otherwise.
     * 
     * @return true if this layout source is a child of a recursive layout source.
     */
    public boolean isRecursiveLayoutSourceChild();

    /**
     * Initializes this ILayoutSource.
     */
    public void initialize();

    /**
     * Returns true if initialize() has been previously invoked and dispose() has not been called since.
     * isInitialized() returns always false before initialize() has been called, in particular just after
     * the creation of the ILayoutSource.
     * 
     * @return true if initialize() has been previously called
     */
    public boolean isInitialized();

    /**
     * Disposes this ILayoutSource and all its resources. After dispose() has been called, isInitialized()
     * returns false until initialize() is called again.
     */
    public void dispose();

    /**
     * Returns the IlvGraphLayout used by this ILayoutSource to assign (x, y) coordinates to nodes.
     * 
     * @return the graph layout
     */
    public IlvGraphLayout getGraphLayout();

    /**
     * Sets the IlvGraphLayout responsible for assigning (x, y) coordinates to nodes.
     * 
     * @param graphLayout The graph layout
     */
    public void setGraphLayout(IlvGraphLayout graphLayout);

    /**
     * Returns the IlvGraphLayout used by this ILayoutSource to compute link trajectories.
     * 
     * @return the link trajectory layout
     */
    public IlvGraphLayout getLinkLayout();

    /**
     * Sets the IlvGraphLayout used by this ILayoutSource to compute link trajectories.
     * 
     * @param linkLayout The link trajectory layout
     */
    public void setLinkLayout(IlvGraphLayout linkLayout);

    /**
     * Returns the IlvLabelLayout used by this ILayoutSource to assign bounds to labels.
     * 
     * @return the label layout
     */
    public IlvLabelLayout getLabelLayout();

    /**
     * Sets the IlvLabelLayout responsible for assigning bounds to labels.
     * 
     * @param labelLayout The label layout
     */
    public void setLabelLayout(IlvLabelLayout labelLayout);

    /**
     * Returns the IGrapherEditPart on which this ILayoutSource operates.
     */
    public IGrapherEditPart getEditPart();

    /**
     * Gets the EditPartViewer of this ILayoutSource.
     */
    public EditPartViewer getViewer();

    /**
     * Gets the model of this ILayoutSource.
     */
    public Object getModel();

    /**
     * Adds the specified ILayoutChangeListener to this ILayoutSource.
     * 
     * @param type Specifies the type of layout change events the listener is interested in
     * @param listener The listener to add
     * 
     */
    public void addLayoutChangeListener(int type, ILayoutChangeListener listener);

    /**
     * Removes the specified ILayoutChangeListener.
     * 
     * @param type Specifies the type of layout change events the listener to remove is interested in
     * @param listener The listener to remove
     */
    public void removeLayoutChangeListener(int type, ILayoutChangeListener listener);

    /**
     * Adds the specified IInitializationListener to this ILayoutSource.
     * 
     * @param listener The listener to add
     */
    public void addInitializationListener(IInitializationListener listener);

    /**
     * Removes the specified IInitializationListener.
     * 
     * @param listener The listener to remove
     */
    public void removeInitializationListener(IInitializationListener listener);

}
