/*
 * Tests LabelingUtil's input-label check, its loading of label layouts by short or full class
 * name, the default annealing descriptor provider's refusal of model objects, and the overlap
 * measures of LabelingModel. One viewer over a diagram of two linked nodes, A and B, is opened
 * once for the whole class. One LabelingModel, built on that viewer's contents, is shared by every
 * test. Both are disposed after all tests have run. The checks take edit parts, so model objects
 * are mapped to their parts through the viewer's registry.
 */
package ilog.views.eclipse.graphlayout.internal;

import static org.junit.Assert.*;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.example.Model;
import ilog.views.eclipse.graphlayout.example.Parts;
import ilog.views.eclipse.graphlayout.labellayout.LabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;

import java.util.Collections;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The checks and measures the label layouts rest on: LabelingUtil's input check and layout
 * class loading, the default descriptor provider's checks, and the overlaps the labeling model
 * scores placements with.
 */
public class LabelingChecksTest {

    private static GraphicalViewer viewer;
    /**
     * Node A: its label's part serves as the valid label, and its own part as an obstacle that is
     * not a label.
     */
    private static Model.Node a;
    private static LabelingModel model;

    @BeforeClass
    public static void open() throws Exception {
        Host.start();
        Model.Graph d = new Model.Graph("d", 0, 0, 0, 0);
        a = d.node("A", 10, 10, 40, 20);
        d.link(a, d.node("B", 100, 80, 40, 20));
        viewer = Host.openViewer(new Parts(), d, null);
        // Layouts attach to this one model, so tests that attach to it share it.
        model = new LabelingModel((IGrapherEditPart) viewer.getContents());
    }

    @AfterClass
    public static void close() {
        model.dispose();
        viewer.getControl().getShell().dispose();
    }

    /**
     * The registry is a map from model object to part, so a model object with no part gives null.
     */
    private static EditPart part(Object m) {
        return (EditPart) viewer.getEditPartRegistry().get(m);
    }

    /**
     * Turns the check's outcome into one comparable string, "SimpleName: message", or null when it
     * passes. A single assertEquals can then check both the exception type and its text.
     */
    private static String failure(IlvLabelLayout layout, Object label, String name) {
        try {
            LabelingUtil.CheckInputLabel(layout, label, name);
            return null;
        } catch (RuntimeException e) {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
    }

    @Test
    public void checkInputLabelWantsAnAttachedModelAndOneOfItsLabels() {
        IlvRandomLabelLayout layout = new IlvRandomLabelLayout();
        // the model is checked first, even for a null label
        assertEquals("RuntimeException: " + GraphLayoutMessages.LabelingUtil_NoAttachedLabelingModel,
                failure(layout, null, null));
        // Once a model is attached, the label itself is checked. The third argument replaces "The
        // input label" at the start of each message, as the next lines show.
        layout.attach(model);
        assertEquals("IllegalArgumentException: The input label cannot be null.", failure(layout, null, null));
        assertEquals("IllegalArgumentException: title cannot be null.", failure(layout, null, "title"));
        assertNull(failure(layout, part(a.label), null));
        // a node is an obstacle, not a label
        assertEquals("IllegalArgumentException: node " + part(a) + " must be a label attached to the labeling model "
                + model + ".", failure(layout, part(a), "node "));
        // With the input check switched off, a node passes as a label. A null label still fails,
        // by a check that does not depend on the switch.
        IlvRandomLabelLayout unchecked = new IlvRandomLabelLayout() {
            @Override
            public boolean isInputCheckEnabled() {
                return false;
            }
        };
        unchecked.attach(model);
        assertNull(failure(unchecked, part(a), null));
        assertNotNull(failure(unchecked, null, null));
    }

    @Test
    public void allocateLayoutClassKnowsTheShortNamesAndRefusesOtherClasses() {
        // A null name yields no layout and no exception.
        assertNull(LabelingUtil.AllocateLayoutClass(null));
        assertTrue(LabelingUtil.AllocateLayoutClass("IlvRandomLabelLayout") instanceof IlvRandomLabelLayout);
        assertTrue(LabelingUtil.AllocateLayoutClass("IlvAnnealingLabelLayout") instanceof IlvAnnealingLabelLayout);
        assertTrue(LabelingUtil.AllocateLayoutClass(IlvRandomLabelLayout.class.getName()) instanceof IlvRandomLabelLayout);
        try {
            // A name that loads no class fails with a RuntimeException.
            LabelingUtil.AllocateLayoutClass("NoSuchLayout");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not load the class NoSuchLayout"));
        }
        try {
            // A class that loads but is not a label layout fails with a ClassCastException that
            // names it.
            LabelingUtil.AllocateLayoutClass("java.lang.String");
            fail();
        } catch (ClassCastException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("java.lang.String"));
        }
        try {
            // A label-layout class that cannot be instantiated gives its own message.
            LabelingUtil.AllocateLayoutClass(IlvLabelLayout.class.getName());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not instantiate the class " + IlvLabelLayout.class.getName()));
        }
    }

    @Test
    public void defaultDescriptorProviderWantsEditParts() {
        DefaultAnnealingLabelDescriptorProvider provider = DefaultAnnealingLabelDescriptorProvider.getInstance();
        IlvAnnealingLabelLayout layout = new IlvAnnealingLabelLayout();
        try {
            // A model label, rather than its edit part, is refused.
            provider.getLabelDescriptor(layout, a.label);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(GraphLayoutMessages.DefaultAnnealingLabelDescriptorProvider_LabelNotEditPartException, e.getMessage());
        }
        try {
            provider.getLabels(layout, a);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(GraphLayoutMessages.DefaultAnnealingLabelDescriptorProvider_ObstacleNotEditPartException, e.getMessage());
        }
        // A label's descriptor points back to the part of the node that owns the label.
        assertSame(part(a), provider.getLabelDescriptor(layout, part(a.label)).getRelatedObstacle());
        assertEquals(Collections.singletonList(part(a.label)), Collections.list(provider.getLabels(layout, part(a))));
        // the diagram is no obstacle: no labels
        assertFalse(provider.getLabels(layout, viewer.getContents()).hasMoreElements());
    }

    @Test
    public void overlapsGrowTheRightRectangleByTheRightMargin() {
        // r ends at x 10 and right starts at x 12, so the two are 2 apart.
        IlvRect r = new IlvRect(0, 0, 10, 10);
        IlvRect right = new IlvRect(12, 0, 10, 10);
        // only the first rectangle grows by the margin: x 12..13, y 0..10
        assertEquals(10, model.getObstacleOverlap(null, r, null, right, 3), 1e-6);
        // With margin 1, r reaches only x 11, so it stays short of x 12.
        assertEquals(0, model.getObstacleOverlap(null, r, null, right, 1), 1e-6);
        // the intersection widens by half the distance on each side: x 10..12, y -2..12
        assertEquals(28, model.getLabelOverlap(null, r, null, right, 4), 1e-6);
        // Here the gap is 5: r grows to x 12 and the other shrinks back to x 13, so they do not
        // meet.
        assertEquals(0, model.getLabelOverlap(null, r, null, new IlvRect(15, 0, 10, 10), 4), 1e-6);

        IlvRect box = new IlvRect(0, 0, 10, 6);
        // The first segment runs across the box at y 2; the second runs down at x 15, outside the
        // box.
        IlvPoint[] across = { new IlvPoint(-5, 2), new IlvPoint(15, 2), new IlvPoint(15, 40) };
        // crossing at y 2 with margin 2: (2 + 1) * 10 for the first segment, the second misses
        assertEquals(30, model.getPolylineObstacleOverlap(null, box, null, across, 2, 0), 1e-6);
        // A single point makes no segment, so there is no overlap.
        assertEquals(0, model.getPolylineObstacleOverlap(null, box, null, new IlvPoint[] { across[0] }, 2, 0), 1e-6);
        // both ends inside: the segment's box grown by the margin, at least 1
        IlvPoint[] inside = { new IlvPoint(1, 1), new IlvPoint(4, 5) };
        // The segment's box is x 1..4, y 1..5, and the expected 20 matches (3 + 1) * (4 + 1).
        assertEquals(20, model.getPolylineObstacleOverlap(null, box, null, inside, 0, 0), 1e-6);
        // one end inside, entering by the left side at y 3: (min(3, 3) + 1) * (4 + 1)
        assertEquals(20, LabelingUtil.GetOverlapWithLine(box, new IlvPoint(-6, 3), new IlvPoint(4, 3), 2), 1e-6);
        // A segment wholly outside the box scores 0.
        assertEquals(0, LabelingUtil.GetOverlapWithLine(box, new IlvPoint(20, 20), new IlvPoint(30, 40), 2), 1e-6);
    }
}
