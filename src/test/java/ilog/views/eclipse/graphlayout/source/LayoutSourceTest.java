/*
 * Checks layout change listeners and the initialization of lower-level layout sources on a small
 * example diagram. Before each test a viewer opens on a graph holding subgraph G (with nodes A and
 * B) and a node C, and the viewer's shell is disposed afterwards. The first test registers
 * recording listeners per layout type, then changes the layouts in sequence and checks which
 * events each listener got and in what order. It also checks how bad arguments and a failing
 * listener are reported. The second test checks that initializing the top-level source initializes
 * its child and fires one initialization event.
 */
package ilog.views.eclipse.graphlayout.source;

import static org.junit.Assert.*;
import ilog.views.eclipse.graphlayout.events.GraphLayoutChangeEvent;
import ilog.views.eclipse.graphlayout.events.InitializationEvent;
import ilog.views.eclipse.graphlayout.events.LabelLayoutChangeEvent;
import ilog.views.eclipse.graphlayout.events.LayoutChangeEvent;
import ilog.views.eclipse.graphlayout.events.LinkLayoutChangeEvent;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.example.Model;
import ilog.views.eclipse.graphlayout.example.Parts;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.GraphicalViewer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * LayoutSource's layout change listeners and the initialization of lower-level sources with
 * their top-level source, on the example's diagram.
 */
public class LayoutSourceTest {

    private GraphicalViewer viewer;
    /**
     * Kept so the second test can check that the child layout source's model is this subgraph.
     */
    private Model.Graph subgraph;

    @Before
    public void open() throws Exception {
        Host.start();
        Model.Graph d = new Model.Graph("d", 0, 0, 0, 0);
        // A and B are placed in G's coordinates. The link between them is added to the top-level
        // graph d, even though both of its ends lie in G.
        subgraph = d.subgraph("G", 20, 20, 200, 150);
        d.link(subgraph.node("A", 10, 10, 40, 20), subgraph.node("B", 100, 80, 40, 20));
        d.node("C", 300, 40, 40, 20);
        viewer = Host.openViewer(new Parts(), d, null);
    }

    @After
    public void close() {
        // Disposing the shell releases the viewer, so each test works on the fresh viewer built by
        // open().
        viewer.getControl().getShell().dispose();
    }

    private Parts.DiagramPart diagram() {
        return (Parts.DiagramPart) viewer.getContents();
    }

    /** A listener that keeps the events it gets. */
    private static class Recorder implements ILayoutChangeListener {
        final List<LayoutChangeEvent> events = new ArrayList<LayoutChangeEvent>();

        public void layoutChanged(LayoutChangeEvent event) {
            events.add(event);
        }
    }

    /**
     * Flattens the events into old and new layout pairs, so a whole sequence can be compared with
     * one list. For example, two events give [old0, new0, old1, new1].
     */
    private static List<Object> oldAndNew(List<LayoutChangeEvent> events) {
        List<Object> layouts = new ArrayList<Object>();
        for (LayoutChangeEvent e : events) {
            layouts.add(e.getOldLayout());
            layouts.add(e.getNewLayout());
        }
        return layouts;
    }

    @Test
    public void layoutChangeListenersGetTheOldAndNewLayoutOfTheirType() {
        // With false, only the first, top-level source is used. It is initialized before any
        // listener is added or layout is set.
        LayoutSource source = diagram().createLayoutSources(false).get(0);
        source.initialize();
        Recorder all = new Recorder();
        Recorder graph = new Recorder();
        Recorder link = new Recorder();
        Recorder label = new Recorder();
        // An UNSPECIFIED listener hears changes of every type.
        source.addLayoutChangeListener(ILayoutChangeListener.UNSPECIFIED, all);
        source.addLayoutChangeListener(ILayoutChangeListener.GRAPH_LAYOUT, all); // still once per change
        source.addLayoutChangeListener(ILayoutChangeListener.GRAPH_LAYOUT, graph);
        source.addLayoutChangeListener(ILayoutChangeListener.LINK_LAYOUT, link);
        source.addLayoutChangeListener(ILayoutChangeListener.LABEL_LAYOUT, label);
        // the container has the new layout when listeners hear of it
        List<Object> attachedTo = new ArrayList<Object>();
        // Records the graph model of the new layout at the moment the event arrives. A removed
        // layout, whose new value is null, is recorded as null.
        source.addLayoutChangeListener(ILayoutChangeListener.GRAPH_LAYOUT,
                e -> attachedTo.add(e.getNewLayout() == null ? null : ((IlvGraphLayout) e.getNewLayout()).getGraphModel()));

        IlvGridLayout grid = new IlvGridLayout();
        IlvTreeLayout tree = new IlvTreeLayout();
        IlvAnnealingLabelLayout labels = new IlvAnnealingLabelLayout();
        // Trace of graph events: null to grid, then nothing for the repeated grid, then grid to
        // tree2, which gives [null, grid, grid, tree2]. The link and label calls in between
        // produce one event each on their own types.
        source.setGraphLayout(grid);
        source.setGraphLayout(grid); // the same one: no event
        source.setLinkLayout(tree);
        source.setLabelLayout(labels);
        IlvTreeLayout tree2 = new IlvTreeLayout();
        source.setGraphLayout(tree2);

        assertEquals(Arrays.asList(null, grid, grid, tree2), oldAndNew(graph.events));
        assertTrue(graph.events.get(0) instanceof GraphLayoutChangeEvent);
        assertSame(source, graph.events.get(0).getSource());
        assertEquals(Arrays.asList(null, tree), oldAndNew(link.events));
        assertTrue(link.events.get(0) instanceof LinkLayoutChangeEvent);
        assertEquals(Arrays.asList(null, labels), oldAndNew(label.events));
        assertTrue(label.events.get(0) instanceof LabelLayoutChangeEvent);
        // The catch-all listener gets exactly four events, in the order of the set calls, with the
        // repeated setGraphLayout(grid) giving no event.
        assertEquals(Arrays.asList(graph.events.get(0), link.events.get(0), label.events.get(0), graph.events.get(1)), all.events);
        // Both graph events show the new layout already attached to the same graph model as the
        // container layout.
        assertEquals(Arrays.asList(source.getContainerLayout().getGraphModel(), source.getContainerLayout().getGraphModel()), attachedTo);

        // Once graph is removed, setting null produces no third event for it. The catch-all still
        // gets a fifth event, at index 4, going from tree2 to null.
        source.removeLayoutChangeListener(ILayoutChangeListener.GRAPH_LAYOUT, graph);
        source.setGraphLayout(null);
        assertEquals(2, graph.events.size());
        assertEquals(Arrays.asList(tree2, null), oldAndNew(all.events.subList(4, 5)));

        // A type value outside the listener type constants is rejected, and so is a null listener.
        assertThrows(IllegalArgumentException.class, () -> source.addLayoutChangeListener(4, graph));
        assertThrows(IllegalArgumentException.class, () -> source.addLayoutChangeListener(ILayoutChangeListener.LINK_LAYOUT, null));
        // This listener throws, so the change from tree to null fails. The source reports the
        // failure as a RuntimeException whose cause is the listener's IllegalStateException.
        source.addLayoutChangeListener(ILayoutChangeListener.LINK_LAYOUT, e -> {
            throw new IllegalStateException("listener failed");
        });
        RuntimeException e = assertThrows(RuntimeException.class, () -> source.setLinkLayout(null));
        assertTrue(e.getCause() instanceof IllegalStateException);
    }

    @Test
    public void lowerLevelSourcesInitializeWithTheirTopLevelSource() {
        // With true, the list also holds lower-level sources: index 0 is the diagram's source and
        // index 1 is the source of subgraph G.
        List<LayoutSource> sources = diagram().createLayoutSources(true);
        LayoutSource top = sources.get(0);
        LayoutSource child = sources.get(1);
        assertSame(subgraph, child.getModel());
        List<InitializationEvent> heard = new ArrayList<InitializationEvent>();
        top.addInitializationListener(heard::add);
        assertFalse(top.isInitialized() || child.isInitialized());

        // A single initialize call on the top-level source also initializes the child, and
        // notifies the top-level listener exactly once.
        top.initialize();
        assertTrue(child.isInitialized());
        assertEquals(1, heard.size());
        assertSame(top, heard.get(0).getSource());
        assertNotNull(top.getContainerLayout().getGraphModel());

        // made once the top-level source is initialized, a lower-level source starts initialized
        LayoutSource late = new LayoutSource(child.getEditPart());
        assertTrue(late.isInitialized());
    }
}
