/*
 * Checks layout parameters on one viewer that is opened once for the whole class and holds nodes A
 * and B and link ab. Descriptors and default value providers are reached through
 * GraphLayoutPlugin.getDefault(). The tests cover which descriptors each kind of part exposes, how
 * LayoutUtil reads and writes values through a descriptor and an edit part, and how default values
 * are found and compared. They also cover how configureLayout and configureLayoutSource reset a
 * layout to its defaults, and how LayoutDefaultValueRegistry stores defaults per edit part class.
 * Each test creates its own layout instances, so only the viewer and its parts are shared between
 * tests.
 */
package ilog.views.eclipse.graphlayout.util;

import static org.junit.Assert.*;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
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
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;
import ilog.views.eclipse.graphlayout.source.LayoutSource;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IWorkbenchPart;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Layout parameters: their descriptors for each kind of part, their values on an edit part, and
 * their default values (LayoutDefaultValueProvider and its registry).
 */
public class LayoutParametersTest {

    /**
     * Short names for the two layout classes used as keys throughout the tests.
     */
    private static final Class<IlvGridLayout> GRID = IlvGridLayout.class;
    private static final Class<IlvAnnealingLabelLayout> ANNEALING = IlvAnnealingLabelLayout.class;

    private static GraphicalViewer viewer;
    private static Model.Node a;
    private static Model.Node b;
    private static Model.Link ab;

    @BeforeClass
    public static void open() throws Exception {
        Host.start();
        Model.Graph d = new Model.Graph("d", 0, 0, 0, 0);
        a = d.node("A", 10, 10, 40, 20);
        b = d.node("B", 100, 80, 40, 20);
        ab = d.link(a, b);
        viewer = Host.openViewer(new Parts(), d, null);
    }

    @AfterClass
    public static void close() {
        viewer.getControl().getShell().dispose();
    }

    /**
     * Looks up the edit part for a model object in the viewer's registry. A model with no part
     * gives null.
     */
    private static EditPart part(Object model) {
        return (EditPart) viewer.getEditPartRegistry().get(model);
    }

    private static LayoutPropertyDescriptorProvider descriptors() {
        return GraphLayoutPlugin.getDefault().getPropertyDescriptorProvider();
    }

    /** The descriptors of the given part's own values. */
    private static Map<String, PropertyDescriptor> descriptors(Class<?> layoutClass, EditPart part) {
        // With a part and true, only per-part descriptors come back. The first test shows that a
        // null part with false returns the layout-level descriptors instead.
        return descriptors().getIndexedPropertyDescriptors(layoutClass, part, true);
    }

    private static PropertyDescriptor pd(Class<?> layoutClass, String name) {
        return descriptors().getPropertyDescriptor(layoutClass, name);
    }

    private static LayoutDefaultValueProvider defaults() {
        // The null workbench part selects the plugin's general provider, not one contributed for a
        // specific editor.
        return GraphLayoutPlugin.getDefault().getDefaultValueProvider((IWorkbenchPart) null);
    }

    private static void assertNames(Map<String, PropertyDescriptor> descriptors, String... names) {
        // The names are compared as sets, so order does not matter but a missing or extra
        // descriptor fails the check.
        assertEquals(new HashSet<String>(Arrays.asList(names)), descriptors.keySet());
    }

    @Test
    public void eachKindOfPartHasItsOwnDescriptors() {
        LayoutPropertyDescriptorProvider p = descriptors();
        // Layout-level parameters include the useDefaultParameters flag. The per-part sets below
        // do not include it.
        assertNames(p.getIndexedPropertyDescriptors(GRID, null, false), "nodeComparator", "layoutMode", "layoutRegion",
                "useDefaultParameters");
        assertNames(p.getIndexedPropertyDescriptors(ANNEALING, 0), "labelOffset", "obstacleOffset", "useDefaultParameters");
        // Nodes and links expose the same single grid parameter. A link label has
        // preferredPosition in addition to the distance that every label part has.
        assertNames(descriptors(GRID, part(a)), "fixed");
        assertNames(descriptors(GRID, part(ab)), "fixed");
        assertNames(descriptors(ANNEALING, part(a.label)), "distance");
        assertNames(descriptors(ANNEALING, part(ab.label)), "distance", "preferredPosition");

        // The top-level contents part has no per-part grid values. Annealing has no node
        // properties, and the random label layout has no node label properties, so all three
        // requests are rejected.
        assertThrows(IllegalArgumentException.class, () -> descriptors(GRID, viewer.getContents())); // the top level
        assertThrows(IllegalArgumentException.class, () -> p.getPropertyDescriptors(ANNEALING, LayoutPropertyDescriptorProvider.NODE_PROPERTIES));
        assertThrows(IllegalArgumentException.class,
                () -> p.getPropertyDescriptors(IlvRandomLabelLayout.class, LayoutPropertyDescriptorProvider.NODE_LABEL_PROPERTIES));
    }

    @Test
    public void layoutUtilReadsAndWritesEachKindOnAnEditPart() throws Exception {
        IlvGridLayout grid = new IlvGridLayout();
        PropertyDescriptor mode = pd(GRID, "layoutMode");
        PropertyDescriptor nodeFixed = descriptors(GRID, part(a)).get("fixed");
        // A layout-level descriptor is written with a null part. When read back it gives 2 even
        // though a node part is passed.
        LayoutUtil.setPropertyValue(grid, mode, null, 2);
        LayoutUtil.setPropertyValue(grid, nodeFixed, part(a), true);
        LayoutUtil.setPropertyValue(grid, descriptors(GRID, part(ab)).get("fixed"), part(ab), true);
        assertEquals(2, LayoutUtil.getPropertyValue(grid, mode, part(a)));
        assertTrue(grid.isFixed(part(a)) && grid.isFixed(part(ab)));
        // B was never fixed, so reading its value gives the default false rather than failing.
        assertEquals(false, LayoutUtil.getPropertyValue(grid, nodeFixed, part(b)));

        IlvAnnealingLabelLayout labels = new IlvAnnealingLabelLayout();
        // The label layout is attached to a LabelingModel built on the diagram's top-level part
        // before any label value is set.
        labels.attach(new LabelingModel((IGrapherEditPart) viewer.getContents()));
        PropertyDescriptor distance = descriptors(ANNEALING, part(a.label)).get("distance");
        PropertyDescriptor position = descriptors(ANNEALING, part(ab.label)).get("preferredPosition");
        LayoutUtil.setPropertyValue(labels, distance, part(a.label), 6f);
        LayoutUtil.setPropertyValue(labels, position, part(ab.label), 0.3f);
        // A delta of 0f requires the stored distance to be exactly 6.
        assertEquals(6f, labels.getLabelDescriptor(part(a.label)).getDistance(), 0f);
        assertEquals(0.3f, LayoutUtil.getPropertyValue(labels, position, part(ab.label)));

        // A per-node descriptor needs a part, and a label descriptor cannot be applied to a node
        // part.
        assertThrows(IllegalArgumentException.class, () -> LayoutUtil.getPropertyValue(grid, nodeFixed, null));
        assertThrows(IllegalArgumentException.class, () -> LayoutUtil.getPropertyValue(labels, distance, part(a)));
    }

    @Test
    public void defaultValuesComeFromADefaultInstanceOrFromTheLabelPart() throws Exception {
        LayoutDefaultValueProvider provider = defaults();
        LayoutSimpleEditContext node = new LayoutSimpleEditContext(part(a));
        assertSame(IlvGridLayout.AUTOMATIC_ORDERING, provider.getDefaultValue(GRID, pd(GRID, "nodeComparator"), node));
        assertEquals(false, provider.getDefaultValue(GRID, pd(GRID, "fixed"), node));
        assertEquals(false, provider.getDefaultValue(GRID, pd(GRID, "useDefaultParameters"), node));
        // The x value differs by 0.04 in one case and 0.05 in the other. Only the first difference
        // is small enough to still count as the default.
        assertTrue(provider.isDefaultValue(GRID, pd(GRID, "layoutRegion"), node, new IlvRect(0.04f, 0, 800, 800)));
        assertFalse(provider.isDefaultValue(GRID, pd(GRID, "layoutRegion"), node, new IlvRect(0.05f, 0, 800, 800)));
        assertEquals(IlvAnnealingPolylineLabelDescriptor.DEFAULT_PREFERRED_POSITION,
                provider.getDefaultValue(ANNEALING, pd(ANNEALING, "preferredPosition"), new LayoutSimpleEditContext(part(ab.label))));
    }

    @Test
    public void compareAllowsTheSignificantDeltaAndTellsNullApart() {
        LayoutDefaultValueProvider provider = defaults();
        // Numbers match when they differ by 0.04 but not by 0.05. Null never equals a non-null
        // value. Two layouts are compared by their parameters, so two fresh grids match until one
        // changes its mode.
        assertTrue(provider.compare(3, 3.04));
        assertFalse(provider.compare(3, 3.05));
        assertTrue(provider.compare(new IlvPoint(1, 2), new IlvPoint(1.04f, 2)));
        assertFalse(provider.compare(new IlvPoint(1, 2), null));
        assertFalse(provider.compare(new IlvRect(0, 0, 5, 5), null));
        assertFalse(provider.compare(1, null));
        IlvGridLayout other = new IlvGridLayout();
        assertTrue(provider.compare(new IlvGridLayout(), other));
        other.setLayoutMode(1);
        assertFalse(provider.compare(new IlvGridLayout(), other));
    }

    @Test
    public void configureLayoutAndLayoutSourceWriteTheDefaults() {
        LayoutDefaultValueProvider provider = defaults();
        IlvGridLayout grid = new IlvGridLayout();
        // Two non-default values are set so configureLayout can be seen resetting them: mode 3
        // goes back to 0, and the null comparator goes back to AUTOMATIC_ORDERING.
        grid.setLayoutMode(3);
        grid.setNodeComparator(null);
        provider.configureLayout(grid, new LayoutSimpleEditContext(viewer.getContents()));
        assertEquals(0, grid.getLayoutMode());
        assertSame(IlvGridLayout.AUTOMATIC_ORDERING, grid.getNodeComparator());
        assertTrue(grid.isPreserveFixedNodes() && grid.isPreserveFixedLinks());

        LayoutSource source = ((Parts.DiagramPart) viewer.getContents()).createLayoutSources(false).get(0);
        IlvBusLayout bus = new IlvBusLayout();
        bus.setNodeComparator(IlvBusLayout.ASCENDING_AREA);
        IlvAnnealingLabelLayout labels = new IlvAnnealingLabelLayout();
        labels.setLabelOffset(9);
        source.setGraphLayout(bus);
        source.setLabelLayout(labels);
        // Only the graph layout is reset: the bus comparator goes back to null while the label
        // offset keeps 9.
        assertSame(source, provider.configureLayoutSource(source, 0)); // the graph layout only
        assertEquals(null, bus.getNodeComparator());
        assertEquals(9f, labels.getLabelOffset(), 0f);
        // With -1 the label layout is reset too, so the offset returns to DEFAULT_OFFSET. A value
        // of 3 is rejected.
        provider.configureLayoutSource(source, -1);
        assertEquals(IlvAnnealingLabelLayout.DEFAULT_OFFSET, labels.getLabelOffset(), 0f);
        assertThrows(IllegalArgumentException.class, () -> provider.configureLayoutSource(source, 3));
    }

    @Test
    public void registryKeepsDefaultsPerEditPartClassInThePropertyType() {
        LayoutDefaultValueRegistry registry = new LayoutDefaultValueRegistry();
        // The stored value takes the property's type: the general 2.7 reads back as the int 2 for
        // a link part. A node part gets its own class-specific 1, and a null value is rejected.
        registry.add(GRID, "layoutMode", 2.7);
        registry.add(Parts.NodePart.class, GRID, "layoutMode", 1);
        assertEquals(1, registry.get(Parts.NodePart.class, GRID, "layoutMode"));
        assertEquals(2, registry.get(Parts.LinkPart.class, GRID, "layoutMode"));
        assertThrows(IllegalArgumentException.class, () -> registry.add(GRID, "layoutMode", null));

        IlvAnnealingLabelLayout reference = new IlvAnnealingLabelLayout();
        reference.setObstacleOffset(5);
        // Defaults for label parts are read from the reference layout, so its obstacleOffset of 5
        // reads back as the float 5f. Node parts have no annealing entries and are rejected.
        registry.setAsReference(Parts.LabelPart.class, reference);
        assertEquals(5f, registry.get(Parts.LabelPart.class, ANNEALING, "obstacleOffset"));
        assertThrows(IllegalArgumentException.class, () -> registry.get(Parts.NodePart.class, ANNEALING, "obstacleOffset"));
    }

    @Test
    public void partsWithDifferentDefaultsHaveNoCommonDefault() throws Exception {
        LayoutDefaultValueProvider provider = new LayoutDefaultValueProvider() {
            @Override
            protected LayoutDefaultValueRegistry createRegistry() {
                // Calling super first keeps the built-in defaults, and adds only the node-specific
                // mode on top of them.
                LayoutDefaultValueRegistry registry = super.createRegistry();
                registry.add(Parts.NodePart.class, GRID, "layoutMode", 1);
                return registry;
            }
        };
        PropertyDescriptor mode = pd(GRID, "layoutMode");
        // A and B are both node parts, so they share the default 1. A link part keeps the general
        // default, which is not 1, so mixing a node part and a link part has no common default. A
        // non-layout class gives LayoutDefaultValueException.
        assertEquals(1, provider.getDefaultValue(GRID, mode, new LayoutEditContext(Arrays.asList(part(a), part(b)))));
        assertThrows(LayoutMultipleDefaultValueException.class,
                () -> provider.getDefaultValue(GRID, mode, new LayoutEditContext(Arrays.asList(part(a), part(ab)))));
        assertThrows(LayoutDefaultValueException.class, () -> provider.getDefaultValue(String.class, mode, new LayoutSimpleEditContext(part(a))));
    }
}
