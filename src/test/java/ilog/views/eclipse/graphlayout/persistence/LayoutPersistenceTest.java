/*
 * Exercises the plug-in's persistent configuration provider on one viewer shared by all tests.
 * Before any test, contribute() adds an extension for the layoutPersistenceInfo point and restarts
 * the plug-in, and then a two-node diagram is opened. Tests read values from layout objects with
 * getPersistentConfiguration, pass them through serialize and deserialize as XML, and rebuild or
 * update layouts from the result; save() bundles that round trip for one part. Other tests cover
 * the node comparator helpers, rejection of malformed XML and of unusable layouts, and an unknown
 * priority name in a later contribution, which the test removes again in its finally block.
 */
package ilog.views.eclipse.graphlayout.persistence;

import static org.junit.Assert.*;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.example.Model;
import ilog.views.eclipse.graphlayout.example.Parts;
import ilog.views.eclipse.graphlayout.labellayout.LabelingModel;
import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving and restoring layout configurations through the provider the plug-in contributes, with
 * the plug-in's own persistence information, and a caller's entry of a higher priority that
 * replaces the plug-in's one for the bus layout.
 */
public class LayoutPersistenceTest {

    /**
     * Opening element of the extension point used by every contribution in this class.
     */
    private static final String POINT = "<extension point=\"ilog.views.eclipse.graphlayout.layoutPersistenceInfo\">";

    /**
     * A bus layout entry with High priority that declares one persistent property, fixed, scoped
     * to nodes.
     */
    private static final String CONTRIBUTION = "<plugin>" + POINT
            + "<layout layoutClass=\"" + IlvBusLayout.class.getName() + "\"><Priority name=\"High\"/>"
            + "<persistentProperty name=\"fixed\" scope=\"node\"/></layout>"
            + "</extension></plugin>";

    private static GraphicalViewer viewer;
    /**
     * A and the link A-B from it are the parts whose fixed flags and labels are saved.
     */
    private static Model.Node a;
    private static Model.Link ab;

    @BeforeClass
    public static void contributeAndOpen() throws Exception {
        // Contributed before the viewer is opened, so the shared diagram is only created once the
        // caller's entry is in place.
        contribute("layout.persistence.test", CONTRIBUTION);
        Model.Graph d = new Model.Graph("d", 0, 0, 0, 0);
        a = d.node("A", 10, 10, 40, 20);
        ab = d.link(a, d.node("B", 100, 80, 40, 20));
        viewer = Host.openViewer(new Parts(), d, null);
    }

    @AfterClass
    public static void close() {
        viewer.getControl().getShell().dispose();
    }

    /** Adds a caller's plugin.xml; a restarted plug-in reads the registry again. */
    private static void contribute(String name, String xml) throws Exception {
        // Host.start() is called before addContribution, and restart() follows so the plug-in
        // reads the new entry.
        Host.start();
        Host.addContribution(name, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        restart();
    }

    private static void restart() throws Exception {
        // Stops the object Host.start() returns and starts again.
        Host.start().stop();
        Host.start();
    }

    private static EditPart part(Object model) {
        return (EditPart) viewer.getEditPartRegistry().get(model);
    }

    private static LayoutPersistenceEditContext context(Object model) {
        // A null model means the diagram contents part, which is what the global configurations
        // use.
        return new LayoutPersistenceEditContext(model == null ? viewer.getContents() : part(model));
    }

    private static ILayoutPersistentConfigurationProvider provider() {
        // All tests use the provider the plug-in returns for the diagram contents.
        return GraphLayoutPlugin.getDefault().getPersistentConfigurationProvider(viewer.getContents());
    }

    /** Saves the given layout's values for the given part (global: true), through XML. */
    private static Object save(Object layout, Object model) {
        ILayoutPersistentConfigurationProvider provider = provider();
        // Callers get back what the XML form yields, not the in-memory map.
        return provider.deserialize(provider.serialize(provider.getPersistentConfiguration(layout, true, context(model))));
    }

    @Test
    public void gridConfigurationIsSavedSerializedAndRestored() throws Exception {
        ILayoutPersistentConfigurationProvider provider = provider();
        IlvGridLayout grid = new IlvGridLayout();
        grid.setNodeComparator(IlvGridLayout.DESCENDING_AREA);
        grid.setLayoutRegion(new IlvRect(10, 20, 300, 400));
        // This form takes no boolean argument; the round trip must give back an equal map.
        Object configuration = provider.getPersistentConfiguration(grid, context(null));
        Map<?, ?> restored = (Map<?, ?>) provider.deserialize(provider.serialize(configuration));
        assertEquals(configuration, restored);
        assertFalse(restored.containsKey("layoutMode")); // default values are not stored

        // getLayout builds a new grid layout, and the comparator must come back as the same
        // constant instance.
        IlvGridLayout copy = (IlvGridLayout) provider.getLayout(restored, context(null));
        assertSame(IlvGridLayout.DESCENDING_AREA, copy.getNodeComparator());
        assertEquals(new IlvRect(10, 20, 300, 400), copy.getLayoutRegion());
        // layoutMode is left out of the map because it is at its default, so updateLayout with
        // false must reset the 2 set here rather than keep it.
        IlvGridLayout updated = new IlvGridLayout();
        updated.setLayoutMode(2);
        provider.updateLayout(updated, restored, false, context(null));
        assertEquals(0, updated.getLayoutMode()); // what is not stored goes back to its default
        assertSame(IlvGridLayout.DESCENDING_AREA, updated.getNodeComparator());
    }

    @Test
    public void thePluginsOwnInformationSavesGraphNodeLinkAndLabelValues() throws Exception {
        ILayoutPersistentConfigurationProvider provider = provider();
        IlvGridLayout grid = new IlvGridLayout();
        grid.setLayoutMode(3);
        // The x of 5.5 checks that fractions survive the XML.
        grid.setLayoutRegion(new IlvRect(5.5f, 6, 300, 200));
        // Values of four kinds are saved: the grid's mode and region, a fixed node in the grid, a
        // fixed link in a tree layout, and a distance and a preferred position on two label
        // descriptors.
        grid.setFixed(part(a), true);
        IlvTreeLayout tree = new IlvTreeLayout();
        tree.setFixed(part(ab), true);
        IlvAnnealingLabelLayout labels = labelLayout();
        labels.getLabelDescriptor(part(a.label)).setDistance(7);
        ((IlvAnnealingPolylineLabelDescriptor) labels.getLabelDescriptor(part(ab.label))).setPreferredPosition(0.25f);

        // Global values come from the diagram contents; each part's values are then saved with
        // save() and applied with updateLayout and the global flag true to a layout of the same
        // kind.
        Object global = provider.deserialize(provider.serialize(provider.getPersistentConfiguration(grid, context(null))));
        grid = (IlvGridLayout) provider.updateLayout(provider.getLayout(global, context(null)), save(grid, a), true, context(a));
        tree = (IlvTreeLayout) provider.updateLayout(new IlvTreeLayout(), save(tree, ab), true, context(ab));
        // A second label layout with its own labeling model receives both labels' values from the
        // first, one after the other.
        IlvAnnealingLabelLayout labels2 = labelLayout();
        provider.updateLayout(labels2, save(labels, a.label), true, context(a.label));
        provider.updateLayout(labels2, save(labels, ab.label), true, context(ab.label));
        assertEquals(3, grid.getLayoutMode());
        assertEquals(new IlvRect(5.5f, 6, 300, 200), grid.getLayoutRegion());
        assertTrue(grid.isFixed(part(a)) && tree.isFixed(part(ab)));
        // The delta of 0 requires an exact float match.
        assertEquals(7f, labels2.getLabelDescriptor(part(a.label)).getDistance(), 0f);
        assertEquals(0.25f, ((IlvAnnealingPolylineLabelDescriptor) labels2.getLabelDescriptor(part(ab.label)))
                .getPreferredPosition(), 0f);
    }

    @Test
    public void aCallersEntryOfHigherPriorityReplacesThePlugins() throws Exception {
        ILayoutPersistentConfigurationProvider provider = provider();
        IlvBusLayout bus = new IlvBusLayout();
        bus.setNodeComparator(IlvBusLayout.DESCENDING_AREA);
        bus.setFixed(part(a), true);
        bus.setFixed(part(ab), true);
        // the caller's entry saves fixed for nodes alone, and no node comparator
        assertTrue(provider.isEmpty(save(bus, ab)));
        // The comparator set on the bus layout is not saved, unlike the grid layout's comparator
        // in the first test.
        assertFalse(((Map<?, ?>) provider.getPersistentConfiguration(bus, context(null))).containsKey("nodeComparator"));
        // A's fixed flag still round trips, which shows the caller's entry is the one in use.
        bus = (IlvBusLayout) provider.updateLayout(new IlvBusLayout(), save(bus, a), true, context(a));
        assertTrue(bus.isFixed(part(a)));
    }

    private static IlvAnnealingLabelLayout labelLayout() {
        IlvAnnealingLabelLayout layout = new IlvAnnealingLabelLayout();
        // Attached to a fresh LabelingModel of the diagram contents so its label descriptors can
        // be looked up by label part.
        layout.attach(new LabelingModel((IGrapherEditPart) viewer.getContents()));
        return layout;
    }

    @Test
    public void everyNodeComparatorConstantRoundTripsThroughItsHelper() throws Exception {
        // Each helper is checked against every public Comparator field of its layout class.
        for (ILayoutPropertyPersistenceHelper helper : new ILayoutPropertyPersistenceHelper[] {
            new GridLayoutNodeComparatorPersistenceHelper(), new BusLayoutNodeComparatorPersistenceHelper()}) {
            for (Field f : helper.getLayoutClass().getFields()) {
                if (f.getType() == Comparator.class) {
                    Object constant = f.get(null);
                    // Each constant must map to a persistent value and back to the identical
                    // object; the field name is the failure message.
                    assertSame(f.getName(), constant, helper.getValueForLayout(helper.getValueForPersistentObject(constant)));
                }
            }
            // A comparator that is none of the constants maps back to null.
            assertNull(helper.getValueForLayout(helper.getValueForPersistentObject((Comparator<Object>) (x, y) -> 0)));
        }
    }

    @Test
    public void malformedConfigurationsAndLayoutsWithoutInformationAreRejected() {
        ILayoutPersistentConfigurationProvider provider = provider();
        // Truncated XML whose elements are never closed.
        assertThrows(RuntimeException.class, () -> provider.deserialize("<java><object class=\"java.util.HashMap\">"));
        // Well-formed XML holding a string rather than a map gets the invalid-configuration
        // message.
        RuntimeException notAMap = assertThrows(RuntimeException.class,
                () -> provider.deserialize("<?xml version=\"1.0\"?><java><string>grid</string></java>"));
        assertEquals(GraphLayoutMessages.DefaultLayoutPersistentConfigurationProvider_InvalidPersistentConfigurationException,
                notAMap.getMessage());
        // A map with an ArrayList value gets that same message, so value types are checked as
        // well.
        RuntimeException otherType = assertThrows(RuntimeException.class, () -> provider.deserialize("<java><object class="
                + "\"java.util.HashMap\"><void method=\"put\"><string>a</string><object class=\"java.util.ArrayList\"/></void></object></java>"));
        assertEquals(notAMap.getMessage(), otherType.getMessage());

        // IlvMultipleLayout is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> provider.getPersistentConfiguration(new IlvMultipleLayout(), context(null)));
        Map<String, Object> unknown = new HashMap<String, Object>();
        // A map that names a layout class that cannot be found.
        unknown.put(DefaultLayoutPersistentConfigurationProvider.LAYOUT_PROPERTY_NAME, "no.such.Layout");
        assertThrows(InvalidLayoutConfigurationException.class, () -> provider.getLayout(unknown, context(null)));
    }

    @Test
    public void anUnknownPriorityNameIsReported() throws Exception {
        String name = "layout.priority.test";
        // The entry names some other class, yet looking up the grid layout's information throws,
        // so this one bad priority name fails the whole lookup.
        contribute(name, "<plugin>" + POINT + "<layout layoutClass=\"no.such.Layout\"><Priority name=\"Urgent\"/>"
                + "</layout></extension></plugin>");
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        try {
            assertThrows(IllegalArgumentException.class,
                    () -> GraphLayoutPlugin.getDefault().getPersistenceInformation(IlvGridLayout.class, null));
        } finally {
            // Removes every extension of this contributor and restarts, so later tests see the
            // registry without the bad entry.
            for (IExtension e : registry.getExtensions(ContributorFactorySimple.createContributor(name))) {
                registry.removeExtension(e, null);
            }
            restart();
        }
        // After cleanup, the grid layout's information is available again.
        assertTrue(GraphLayoutPlugin.getDefault().getPersistenceInformation(IlvGridLayout.class, null) != null);
    }
}
