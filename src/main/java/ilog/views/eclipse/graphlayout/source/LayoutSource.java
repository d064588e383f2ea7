package ilog.views.eclipse.graphlayout.source;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.AbstractGraphModel;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.GraphModel;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.Log;
import ilog.views.eclipse.graphlayout.events.GraphLayoutChangeEvent;
import ilog.views.eclipse.graphlayout.events.InitializationEvent;
import ilog.views.eclipse.graphlayout.events.LabelLayoutChangeEvent;
import ilog.views.eclipse.graphlayout.events.LayoutChangeEvent;
import ilog.views.eclipse.graphlayout.events.LinkLayoutChangeEvent;
import ilog.views.eclipse.graphlayout.labellayout.AbstractLabelingModel;
import ilog.views.eclipse.graphlayout.labellayout.LabelingModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveMultipleLayout;
import ilog.views.eclipse.graphlayout.util.LayoutUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPartViewer;

/**
 * This class is an implementation of the ILayoutSource interface which is able to call layouts on a
 * Grapher diagram. The call to layouts is made through the container layout returned by
 * ILayoutSource.getContainerLayout().
 * 
 */
public class LayoutSource implements ILayoutSource, IInitializationListener {

    /**
     * Default value for undo support: true
     */
    public static final boolean DEFAULT_UNDO_SUPPORT = true;

    /**
     * Default value for recursion support: false
     */
    public static final boolean DEFAULT_RECURSION_SUPPORT = false;

    /**
     * The EditPart on which this ILayoutSource operates.
     */
    private IGrapherEditPart editPart;

    /**
     * Whether this ILayoutSource is undo supported.
     */
    private boolean isUndoSupported = DEFAULT_UNDO_SUPPORT;

    /**
     * Whether this ILayoutSource is recursive.
     */
    private boolean isRecursive = DEFAULT_RECURSION_SUPPORT;

    /**
     * Whether this ILayoutSource is initialized.
     */
    private boolean initialized = false;

    /**
     * The container layout of this ILayoutSource.
     */
    private IlvGraphLayout containerLayout;

    /**
     * The graph layout of this ILayoutSource.
     */
    private IlvGraphLayout graphLayout;

    /**
     * The link layout of this ILayoutSource.
     */
    private IlvGraphLayout linkLayout;

    /**
     * The label layout of this ILayoutSource.
     */
    private IlvLabelLayout labelLayout;

    /**
     * The layout change listeners of this ILayoutSource.
     */
    private ILayoutChangeListener[] layoutChangeListeners;

    /**
     * The graph layout change listeners of this ILayoutSource.
     */
    private ILayoutChangeListener[] graphLayoutChangeListeners;

    /**
     * The link layout change listeners of this ILayoutSource.
     */
    private ILayoutChangeListener[] linkLayoutChangeListeners;

    /**
     * The label layout change listeners of this ILayoutSource.
     */
    private ILayoutChangeListener[] labelLayoutChangeListeners;

    /**
     * The initialization listeners of this ILayoutSource.
     */
    private IInitializationListener[] initializationListeners;

    /**
     * Creates a non undo supported, not recursive ILayoutSource which operates on the given EditPart.
     * 
     * @param editPart The EditPart to create a layout source for
     */
    public LayoutSource(IGrapherEditPart editPart) {
        this(editPart, false);
    }

    /**
     * Creates a non recursive LayoutSource which operates on the given EditPart with the given undo
     * support.
     * 
     * @param editPart The EditPart to create a layout source for
     * @param isUndoSupported Indicates whether or not the created ILayoutSource is undo supported
     */
    public LayoutSource(IGrapherEditPart editPart, boolean isUndoSupported) {
        this(editPart, isUndoSupported, false);
    }

    /**
     * Creates a LayoutSource which operates on the given EditPart with the given undo and recursion
     * supports. A recursive layout source creates an IlvRecursiveMultipleLayout as container layout,
     * otherwise an IlvMultipleLayout is created. Children of a recursive layout source create no container
     * layout of their own.
     * 
     * @param editPart The EditPart to create a recursive layout source for
     * @param isUndoSupported Indicates whether or not the created recursive ILayoutSource is undo supported
     * @param isRecursive Indicates whether or not the created ILayoutSource is recursive (handling a
     *            recursive multiple layout)
     * @throws IllegalArgumentException if editPart is null or if isRecursive is true while editPart is not
     *             the top level
     */
    public LayoutSource(IGrapherEditPart editPart, boolean isUndoSupported, boolean isRecursive) {
        if (editPart == null) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_NullEditPartException);
        }
        // A recursive source must own the whole Grapher contents, so it is only accepted on a top
        // level edit part.
        if (isRecursive && !editPart.isTopLevel()) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_RecursiveLayoutSourceNotTopLevelException);
        }
        // Assign fields.
        this.editPart = editPart;
        this.isUndoSupported = isUndoSupported;
        this.isRecursive = isRecursive;
        // Create container layout.
        if (!isRecursiveLayoutSourceChild()) {
            // Children of a recursive layout source get no container layout, so
            // getContainerLayout() returns null for them. Their layouts are later stored in the
            // top level source's IlvRecursiveMultipleLayout instead.
            setContainerLayout(isRecursive ? createRecursiveContainerLayout() :
                createContainerLayout());
        }
        // Initialize.
        setInitialized(false);
        // A top level source is never initialized here, so its owner must call initialize(). A
        // lower level source starts at once if the top level source is already initialized.
        // Otherwise it waits for the top level source's InitializationEvent.
        if (!isTopLevel()) {
            // Register to be able to be initialized when the top level
            // layout source is itself.
            if (! getTopLevelLayoutSource().isInitialized()) {
                getTopLevelLayoutSource().addInitializationListener(this);
            } else {
                initialize();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.eclipse.graphlayout.source.ILayoutSource#initialize()
     */
    public void initialize() {
        // A second call does nothing. That happens when a waiting source is initialized directly
        // and the top level event arrives afterwards.
        if (isInitialized()) {
            return;
        }
        // Get the graph and labeling models if needed.
        if (!isRecursiveLayoutSourceChild()) {
            // The labeling model is set before the graph model is attached, so both models exist
            // before any layout is attached to them below.
            if (isRecursive()) {
                ((IlvRecursiveMultipleLayout) getContainerLayout()).
                    setReferenceLabelingModel(createLabelingModel());
            } else {
                ((IlvMultipleLayout) getContainerLayout()).
                    setLabelingModel(createLabelingModel());
            }
            getContainerLayout().attach(createGraphModel());
        }
        // Update container layout.
        setInitialized(true);
        updateContainerLayout();
        // Fire event.
        fireInitializationEvent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.eclipse.graphlayout.source.ILayoutSource#isInitialized()
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets either true or false to the initialized field.
     */
    private void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Fires an InitializationEvent.
     */
    private void fireInitializationEvent() {
        // Null means no initialization listener was ever added. Listeners are not removed after
        // firing. Only those that remove themselves, as layoutSourceInitialized does, are dropped.
        if (initializationListeners == null) {
            return;
        }
        InitializationEvent event = new InitializationEvent(this);
        // Copy the array so that listeners can remove themselves while being notified
        IInitializationListener[] tmpListeners = new IInitializationListener[initializationListeners.length];
        System.arraycopy(initializationListeners, 0, tmpListeners, 0, initializationListeners.length);
        for (IInitializationListener listener : tmpListeners) {
            listener.layoutSourceInitialized(event);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.eclipse.graphlayout.source.IInitializationListener#layoutSourceInitialized(ilog.views.eclipse
     * .graphlayout.events.InitializationEvent)
     */
    public void layoutSourceInitialized(InitializationEvent event) {
        // Deregistering first means this source reacts to only one top level initialization. It
        // also lets the top level source keep iterating over its copied array.
        getTopLevelLayoutSource().removeInitializationListener(this);
        initialize();
    }

    /**
     * Disposes this ILayoutSource. All layout change listeners are removed. The container layout is
     * detached unless this is a child of a recursive layout source. The initialized field is set to false.
     * Subclasses should free all ressources they might have used.
     */
    public void dispose() {
        // Layout change listeners are cleared before detaching, so they receive no events from
        // this point on.
        removeLayoutChangeListeners();
        try {
            // Only a source that owns a container layout detaches it. That is a recursive source
            // or any source that is not a recursive child. Children would otherwise detach the
            // shared recursive container.
            if (isRecursive() || !isRecursiveLayoutSourceChild()) {
                getContainerLayout().detach();
            }
        } finally {
            // In finally, so the source reads as uninitialized even if detach throws.
            // Initialization listeners are kept, and a later initialize() attaches newly created
            // models.
            setInitialized(false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.eclipse.graphlayout.source.ILayoutSource#isTopLevel()
     */
    public final boolean isTopLevel() {
        return getEditPart().isTopLevel();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.eclipse.graphlayout.source.ILayoutSource#isRecursive()
     */
    public final boolean isRecursive() {
        return isRecursive;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.eclipse.graphlayout.source.ILayoutSource#getContainerLayout()
     */
    public final IlvGraphLayout getContainerLayout() {
        return containerLayout;
    }

    /**
     * Creates the IlvMultipleLayout that acts as a container which holds the different source layouts of
     * this ILayoutSource. This method is used only by the constructors. The container layout field is not
     * set directly but is set through the setContainerLayout(IlvGraphLayout) method.
     * 
     * @return the newly created IlvMultipleLayout
     */
    private IlvMultipleLayout createContainerLayout() {
        return new IlvMultipleLayout();
    }

    /**
     * Creates the IlvRecursiveMultipleLayout that acts as a container which holds the different source
     * layouts of this ILayoutSource. This method is used only by the constructors. The container layout
     * field is not set directly but is set through the setContainerLayout(IlvGraphLayout) method.
     * 
     * @return the newly created IlvRecursiveMultipleLayout
     */
    private IlvRecursiveMultipleLayout createRecursiveContainerLayout() {
        return new IlvRecursiveMultipleLayout();
    }

    /**
     * Sets the given layout to the containerLayout field. This method is used only by the constructor.
     * The methods setGraphLayout(), setLinkLayout() and setLabelLayout() are used to configure it.
     * 
     * @throws IllegalArgumentException is containerLayout is null
     */
    private void setContainerLayout(IlvGraphLayout containerLayout) {
        // The container layout can only be set from the constructor, and a null value is rejected
        // there.
        if (containerLayout == null) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_NullContainerLayoutException);
        }
        this.containerLayout = containerLayout;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.eclipse.graphlayout.source.ILayoutSource#isRecursiveLayoutSourceChild()
     */
    public final boolean isRecursiveLayoutSourceChild() {
        return LayoutUtil.isRecursiveLayoutSourceChild(getEditPart());
    }

    /**
     * Gets the TopLevel ILayoutSource for this EditPart. If this EditPart is top level,
     * getTopLevelLayoutSource() returns this. Note that the top level layout source in the case of
     * recursive layout is in fact a recursive layout source, and thus its isTopLevel() must return true.
     * 
     * @return the top level layout source for this EditPart
     */
    private ILayoutSource getTopLevelLayoutSource() {
        if (isTopLevel()) {
            return this;
        }
        ILayoutSource topLevelLayoutSource = LayoutUtil.getTopLevelLayoutSource(getEditPart());
        if (topLevelLayoutSource == null) {
            // There is no top level layout source for this EditParts hierarchy !
            // It is impossible!
            Log.error(GraphLayoutPlugin.getDefault(), 38, GraphLayoutMessages.LayoutSource_NullTopLevelLayoutSourceError);
            // Returning this avoids a null result. In the constructor this means the source
            // registers as its own initialization listener and stays uninitialized until
            // initialize() is called on it directly.
            return this;
        }
        return topLevelLayoutSource;
    }

    /**
     * Sets all the sub-layouts to the containerLayout. The graph and link layouts are attached to the
     * graph model of the container layout, and the label layout to its labeling model. If a LayoutSource
     * is recursive or a recursive child, sets the layouts in the recursive layout instead.
     * 
     * @see #getGraphLayout()
     * @see #getLinkLayout()
     * @see #getLabelLayout()
     */
    private void updateContainerLayout() {
        // Do nothing if this layout source is not initialized.
        if (! isInitialized()) {
            // Setters called before initialize() only store the layout. Nothing reaches the
            // container until initialize() runs this method again.
            return;
        }
        // Assign sources.
        if (isRecursive()) {
            ((IlvRecursiveMultipleLayout) getContainerLayout()).setLayout(
                    null, getGraphLayout(), getLinkLayout(), getLabelLayout());
        } else if (isRecursiveLayoutSourceChild()) {
            ((IlvRecursiveMultipleLayout) getTopLevelLayoutSource().getContainerLayout()).
                setLayout(getEditPart(), getGraphLayout(), getLinkLayout(), getLabelLayout());
        } else {
            IlvMultipleLayout containerLayout = ((IlvMultipleLayout) getContainerLayout());
            IlvGraphLayout layout = getGraphLayout();
            // Null layouts are still passed to the container so that a removed layout is cleared
            // there. Only non-null layouts are attached.
            containerLayout.setFirstGraphLayout(layout);
            if (layout != null) {
                // The graph layout and the link layout are attached to the same graph model, the
                // one owned by the container.
                layout.attach(containerLayout.getGraphModel());
            }
            layout = getLinkLayout();
            containerLayout.setSecondGraphLayout(layout);
            if (layout != null) {
                layout.attach(containerLayout.getGraphModel());
            }
            IlvLabelLayout labelLayout = getLabelLayout();
            containerLayout.setLabelLayout(labelLayout);
            if (labelLayout != null) {
                labelLayout.attach(containerLayout.getLabelingModel());
            }
        }
    }

    /**
     * Creates the graph model used by the graph and link layouts. Returns a GraphModel by default. This
     * method can be overridden.
     */
    protected AbstractGraphModel createGraphModel() {
        return new GraphModel(getEditPart(), isUndoSupported());
    }

    /**
     * Creates the labeling model used by label layouts. Returns a LabelingModel by default. This method can
     * be overridden.
     */
    protected AbstractLabelingModel createLabelingModel() {
        return new LabelingModel(getEditPart(), isUndoSupported());
    }

    /**
     * Returns true if this source is undo supported, false otherwise.
     */
    public final boolean isUndoSupported() {
        return isUndoSupported;
    }

    /**
     * Gets the IlvGraphLayout to use when laying out all the nodes to lay out (first part). Can be null.
     * 
     * @return the current graph layout
     * @see #setGraphLayout(ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout)
     */
    public IlvGraphLayout getGraphLayout() {
        return graphLayout;
    }

    /**
     * Gets the IlvLabelLayout to use when laying out labels. Can be null.
     * 
     * @return the current label layout
     * @see #setLabelLayout(ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout)
     */
    public IlvLabelLayout getLabelLayout() {
        return labelLayout;
    }

    /**
     * Gets the IlvGraphLayout to use when laying out all the edges to lay out (second part). Can be null.
     * 
     * @return the current edge layout
     * @see #setLinkLayout(ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout)
     */
    public IlvGraphLayout getLinkLayout() {
        return linkLayout;
    }

    /**
     * Gets the EditPart on which this ILayoutSource acts.
     */
    public final IGrapherEditPart getEditPart() {
        return editPart;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.eclipse.graphlayout.source.ILayoutSource#getModel()
     */
    public final Object getModel() {
        return getEditPart().getModel();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.eclipse.graphlayout.source.ILayoutSource#getViewer()
     */
    public final EditPartViewer getViewer() {
        return getEditPart().getViewer();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.eclipse.graphlayout.source.ILayoutSource#setGraphLayout(ilog.views.eclipse.graphlayout.runtime
     * .IlvGraphLayout)
     */
    public void setGraphLayout(IlvGraphLayout graphLayout) {
        // The check compares identity, so setting the same instance again fires no event. The
        // event is built before the field changes so that it records the old layout. The container
        // is updated before listeners are notified.
        if (getGraphLayout() != graphLayout) {
            GraphLayoutChangeEvent event = new GraphLayoutChangeEvent(this, getGraphLayout(), graphLayout);
            this.graphLayout = graphLayout;
            updateContainerLayout();
            fireLayoutChangeEvent(ILayoutChangeListener.GRAPH_LAYOUT, event);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.eclipse.graphlayout.source.ILayoutSource#setLinkLayout(ilog.views.eclipse.graphlayout.runtime
     * .IlvGraphLayout)
     */
    public void setLinkLayout(IlvGraphLayout linkLayout) {
        if (getLinkLayout() != linkLayout) {
            LinkLayoutChangeEvent event = new LinkLayoutChangeEvent(this, getLinkLayout(), linkLayout);
            this.linkLayout = linkLayout;
            updateContainerLayout();
            fireLayoutChangeEvent(ILayoutChangeListener.LINK_LAYOUT, event);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.eclipse.graphlayout.source.ILayoutSource#setLabelLayout(ilog.views.eclipse.graphlayout.runtime
     * .labellayout.IlvLabelLayout)
     */
    public void setLabelLayout(IlvLabelLayout labelLayout) {
        if (getLabelLayout() != labelLayout) {
            // Remove the current label descriptor provider on the IlvAnnealingLabelLayout (if it exists).
            if (getLabelLayout() != null && getLabelLayout() instanceof IlvAnnealingLabelLayout) {
                ((IlvAnnealingLabelLayout) getLabelLayout()).setLabelDescriptorProvider(null);
            }
            // Create and fill event.
            LabelLayoutChangeEvent event = new LabelLayoutChangeEvent(this, getLabelLayout(), labelLayout);
            this.labelLayout = labelLayout;
            // If the label layout is an IlvRandomLabelLayout, then set the layout region to the figure size.
            if (labelLayout != null && (labelLayout instanceof IlvRandomLabelLayout)) {
                // The layout region is taken from the figure size at the moment the layout is set,
                // with its origin at 0,0. For example, a 400 x 300 figure gives IlvRect(0, 0, 400,
                // 300).
                Rectangle rect = getEditPart().getFigure().getBounds();
                ((IlvRandomLabelLayout) labelLayout).setLayoutRegion(new IlvRect(0, 0, rect.width, rect.height));
            }
            // Update container layout and fire event.
            updateContainerLayout();
            fireLayoutChangeEvent(ILayoutChangeListener.LABEL_LAYOUT, event);
        }
    }

    /**
     * Tests if the given type is an existing layout change listener type. Returns true if the type is
     * included into the ILayoutChangeListener interval, false otherwise.
     */
    private boolean isLayoutChangeListenerTypeCorrect(int type) {
        // Valid types are 0 to 3, from UNSPECIFIED to LABEL_LAYOUT. The ILayoutSource constants -1
        // (ALL_LAYOUTS) and the 0 to 2 indices are not checked against their own meaning here.
        if (type < ILayoutChangeListener.UNSPECIFIED || type > ILayoutChangeListener.LABEL_LAYOUT) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.eclipse.graphlayout.source.ILayoutSource#addLayoutChangeListener(int,
     * ilog.views.eclipse.graphlayout.source.ILayoutChangeListener)
     */
    public void addLayoutChangeListener(int type, ILayoutChangeListener listener) {
        if (!isLayoutChangeListenerTypeCorrect(type)) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_InvalidListenerTypeException);
        }
        if (listener == null) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_NullListenerException);
        }
        // A listener already in this type's list is not added twice. The same listener may still
        // be registered under several types.
        if (indexOfLayoutChangeListener(type, listener) < 0) {
            ILayoutChangeListener[] listeners = getLayoutChangeListeners(type);
            if (listeners == null) {
                setLayoutChangeListeners(type, new ILayoutChangeListener[] { listener });
            } else {
                // A new array is built instead of changing the old one, so an array already handed
                // out is never modified.
                ILayoutChangeListener[] newListeners = new ILayoutChangeListener[listeners.length + 1];
                System.arraycopy(listeners, 0, newListeners, 0, listeners.length);
                newListeners[listeners.length] = listener;
                setLayoutChangeListeners(type, newListeners);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.eclipse.graphlayout.source.ILayoutSource#removeLayoutChangeListener(int,
     * ilog.views.eclipse.graphlayout.source.ILayoutChangeListener)
     */
    public void removeLayoutChangeListener(int type, ILayoutChangeListener listener) {
        if (!isLayoutChangeListenerTypeCorrect(type)) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_InvalidListenerTypeException);
        }
        if (listener == null) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_NullListenerException);
        }
        int index = indexOfLayoutChangeListener(type, listener);
        // Removing a listener that is not registered does nothing. Removing the last listener
        // leaves an empty array, not null.
        if (index >= 0) {
            ILayoutChangeListener[] listeners = getLayoutChangeListeners(type);
            ILayoutChangeListener[] newListeners = new ILayoutChangeListener[listeners.length - 1];
            System.arraycopy(listeners, 0, newListeners, 0, index);
            System.arraycopy(listeners, index + 1, newListeners, index, listeners.length - index - 1);
            setLayoutChangeListeners(type, newListeners);
        }
    }

    /**
     * Gets the layout change listeners corresponding the given type.
     * 
     * @return Either the graphLayoutChangeListeners, the linkLayoutChangeListeners, the
     *         labelLayoutChangeListeners or the layoutChangeListeners field
     */
    private ILayoutChangeListener[] getLayoutChangeListeners(int type) {
        assert isLayoutChangeListenerTypeCorrect(type);
        if (ILayoutChangeListener.GRAPH_LAYOUT == type) {
            return graphLayoutChangeListeners;
        }
        if (ILayoutChangeListener.LINK_LAYOUT == type) {
            return linkLayoutChangeListeners;
        }
        if (ILayoutChangeListener.LABEL_LAYOUT == type) {
            return labelLayoutChangeListeners;
        }
        // UNSPECIFIED falls through to the general list. Those listeners receive events of every
        // type.
        return layoutChangeListeners;
    }

    /**
     * Sets the layout change listeners corresponding to the given type.
     * 
     * @param listeners The new array that will be set to the corresponding field
     */
    private void setLayoutChangeListeners(int type, ILayoutChangeListener[] listeners) {
        assert isLayoutChangeListenerTypeCorrect(type);
        if (ILayoutChangeListener.GRAPH_LAYOUT == type) {
            this.graphLayoutChangeListeners = listeners;
        } else if (ILayoutChangeListener.LINK_LAYOUT == type) {
            this.linkLayoutChangeListeners = listeners;
        } else if (ILayoutChangeListener.LABEL_LAYOUT == type) {
            this.labelLayoutChangeListeners = listeners;
        } else {
            this.layoutChangeListeners = listeners;
        }
    }

    /**
     * Gets the index of the given layout change listener in the inner array corresponding to the given
     * type. -1 is returned if the listener is not found for this type.
     * 
     * @param listener The listener to get its index in the array
     */
    private int indexOfLayoutChangeListener(int type, ILayoutChangeListener listener) {
        assert isLayoutChangeListenerTypeCorrect(type);
        assert listener != null;
        ILayoutChangeListener[] listeners = getLayoutChangeListeners(type);
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                if (listeners[i] == listener) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Gets the index of the given initialization listener in the inner array. -1 is returned if the
     * listener is not found.
     * 
     * @param listener The listener to get its index in the array
     */
    private int indexOfInitializationListener(IInitializationListener listener) {
        assert listener != null;
        if (initializationListeners != null) {
            for (int i = 0; i < initializationListeners.length; i++) {
                if (initializationListeners[i] == listener) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removes all layout change listeners.
     */
    protected void removeLayoutChangeListeners() {
        // Only layout change listeners are cleared. Initialization listeners stay registered.
        setLayoutChangeListeners(ILayoutChangeListener.UNSPECIFIED, null);
        setLayoutChangeListeners(ILayoutChangeListener.GRAPH_LAYOUT, null);
        setLayoutChangeListeners(ILayoutChangeListener.LINK_LAYOUT, null);
        setLayoutChangeListeners(ILayoutChangeListener.LABEL_LAYOUT, null);
    }

    /**
     * Fires the given LayoutChangeEvent to all ILayoutChangeListeners (unspecified and previously added)
     * registered for the given type.
     * 
     * @throws IllegalArgumentException if defined type is not declared in the interface
     * @throws IllegalArgumentException if event is null
     * @throws RuntimeException if a listener throws an exception
     */
    private void fireLayoutChangeEvent(int type, LayoutChangeEvent event) {
        if (!isLayoutChangeListenerTypeCorrect(type)) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_InvalidListenerTypeException);
        }
        if (event == null) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_NullEventException);
        }
        // Get layoutChangeListeners and layoutChangeListeners of this type.
        ILayoutChangeListener[] listeners1 = getLayoutChangeListeners(ILayoutChangeListener.UNSPECIFIED);
        ILayoutChangeListener[] listeners2 = getLayoutChangeListeners(type);
        // Remove duplications from both.
        HashSet listeners = new HashSet();
        if (listeners1 != null) {
            listeners.addAll(Arrays.asList(listeners1));
        }
        if (listeners2 != null) {
            listeners.addAll(Arrays.asList(listeners2));
        }
        Object[] eventListeners = listeners.toArray();
        // Send event to listeners that must be notified.
        try {
            for (int i = 0; i < eventListeners.length; i++) {
                ((ILayoutChangeListener) eventListeners[i]).layoutChanged(event);
            }
        } catch (Exception e) {
            // Any exception from a listener, including a RuntimeException, is wrapped here.
            // Listeners later in the loop are not called for this event.
            throw new RuntimeException(GraphLayoutMessages.LayoutSource_ThrowedExceptionDuringEventProcessingException, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see ilog.views.eclipse.graphlayout.source.ILayoutSource#addInitializationListener(ilog.views.eclipse
     * .graphlayout.source.IInitializationListener)
     */
    public void addInitializationListener(IInitializationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_NullListenerException);
        }
        // Adding the same listener twice has no effect. The array is replaced rather than
        // modified, which works together with the copy made in fireInitializationEvent.
        if (indexOfInitializationListener(listener) < 0) {
            if (initializationListeners == null) {
                initializationListeners = new IInitializationListener[] { listener };
            } else {
                IInitializationListener[] newListeners = new IInitializationListener[initializationListeners.length + 1];
                System.arraycopy(initializationListeners, 0, newListeners, 0, initializationListeners.length);
                newListeners[initializationListeners.length] = listener;
                initializationListeners = newListeners;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.eclipse.graphlayout.source.ILayoutSource#removeInitializationListener(ilog.views.eclipse.
     * graphlayout.source.IInitializationListener)
     */
    public void removeInitializationListener(IInitializationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException(GraphLayoutMessages.LayoutSource_NullListenerException);
        }
        int index = indexOfInitializationListener(listener);
        // Removing a listener that is not registered does nothing. Removing the last listener
        // leaves an empty array, not null.
        if (index >= 0) {
            IInitializationListener[] newListeners = new IInitializationListener[initializationListeners.length - 1];
            System.arraycopy(initializationListeners, 0, newListeners, 0, index);
            System.arraycopy(initializationListeners, index + 1, newListeners, index, initializationListeners.length - index - 1);
            initializationListeners = newListeners;
        }
    }

}
