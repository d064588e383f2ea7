/*
 * Checks measurement unit conversion and the link from an edit part to its editor and that
 * editor's providers. Setup contributes plugin XML that declares units and editor-specific
 * providers, restarts the plugin so the registry is read again, and then opens a viewer owned by a
 * proxy editor whose site id is the contributed editor id. Centimeters only divides or multiplies
 * by ten. The base class's four-argument methods use the declared unit information to choose
 * between converting a value and returning it untouched.
 */
package ilog.views.eclipse.graphlayout.util;

import static org.junit.Assert.*;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.example.Model;
import ilog.views.eclipse.graphlayout.example.Parts;
import ilog.views.eclipse.graphlayout.persistence.DefaultLayoutPersistentConfigurationProvider;
import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Measurement units a caller declares, converted by a converter built on
 * AbstractMeasurementUnitConverter; the editor owning an edit part and its own providers.
 */
public class UnitsAndEditorContextTest {

    /**
     * The same id appears in the contribution and in the proxy editor's site, and this match is
     * what links the editor to the contributed providers.
     */
    private static final String EDITOR_ID = "layout.test.editor";

    /**
     * labelOffset treats 0 as absolute, and obstacleOffset treats the range 0 to 1 as absolute.
     * layoutRegion is declared with no checker. The layoutMode checker value "none" is not a
     * number, and the malformed-checker test expects it to be dropped.
     */
    private static final String CONTRIBUTION = "<plugin>"
            + "<extension point=\"ilog.views.eclipse.graphlayout.layoutMeasurementUnitInfo\">"
            + "<layout layoutClass=\"" + IlvAnnealingLabelLayout.class.getName() + "\">"
            + "<property name=\"labelOffset\"><absoluteValue value=\"0\"/></property>"
            + "<property name=\"obstacleOffset\"><absoluteRange from=\"0\" to=\"1\"/></property></layout>"
            + "<layout layoutClass=\"" + IlvGridLayout.class.getName() + "\"><property name=\"layoutRegion\"/>"
            + "<property name=\"layoutMode\"><absoluteValue value=\"none\"/></property></layout></extension>"
            + "<extension point=\"ilog.views.eclipse.graphlayout.layoutPersistentConfigurationProvider\">"
            + "<provider providerClass=\"" + EditorConfigurations.class.getName() + "\"/><editor id=\"" + EDITOR_ID + "\"/>"
            + "</extension><extension point=\"ilog.views.eclipse.graphlayout.layoutDefaultValueProvider\">"
            + "<provider providerClass=\"" + EditorDefaults.class.getName() + "\"/><workbenchPart id=\"" + EDITOR_ID + "\"/>"
            + "</extension></plugin>";

    /** The caller's configuration provider for its editor. */
    public static class EditorConfigurations extends DefaultLayoutPersistentConfigurationProvider {
    }

    /** The caller's default value provider for its editor. */
    public static class EditorDefaults extends LayoutDefaultValueProvider {
    }

    /** Centimeters, ten diagram units each. */
    private static final class Centimeters extends AbstractMeasurementUnitConverter {
        @Override
        protected double diagramUnitToMeasurementUnit(IWorkbenchPart part, Number number) {
            // For example, 20 diagram units give 2.0 centimeters.
            return number.doubleValue() / 10;
        }

        @Override
        protected Number measurementUnitToDiagramUnit(IWorkbenchPart part, double value) {
            // 2.5 centimeters give 25.0. The test expects 25f, so the result comes back in the
            // property's own type.
            return value * 10;
        }
    }

    private static IEditorPart editor;
    private static GraphicalViewer viewer;

    @BeforeClass
    public static void contributeAndOpen() throws Exception {
        Host.start();
        // The XML is added under its own contribution id, but the running plugin only sees it
        // after the restart below.
        Host.addContribution("layout.units.test", new ByteArrayInputStream(CONTRIBUTION.getBytes(StandardCharsets.UTF_8)));
        Host.start().stop(); // the next plug-in instance reads the registry again
        Host.start();
        // The editor proxy's getSite answers with the site proxy, and the site proxy's getId
        // answers with EDITOR_ID.
        editor = proxy(IEditorPart.class, proxy(IEditorSite.class, EDITOR_ID));
        Model.Graph d = new Model.Graph("d", 0, 0, 0, 0);
        d.node("A", 10, 10, 40, 20);
        viewer = Host.openViewer(new Parts(), d, editor);
    }

    @AfterClass
    public static void close() {
        viewer.getControl().getShell().dispose();
    }

    /** An editor (or site) answering getSite (or getId) with the given value. */
    private static <T> T proxy(Class<T> type, Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            String name = method.getName();
            // Every getter returns the same answer. equals and hashCode use identity so the
            // proxies can act as keys and be compared with assertSame. All other methods return
            // null.
            return name.startsWith("get") ? answer : name.equals("equals") ? p == args[0]
                    : name.equals("hashCode") ? System.identityHashCode(p) : null;
        }));
    }

    private static PropertyDescriptor pd(Class<?> layoutClass, String name) {
        return GraphLayoutPlugin.getDefault().getPropertyDescriptorProvider().getPropertyDescriptor(layoutClass, name);
    }

    @Test
    public void declaredUnitsConvertRelativeValuesAndLeaveAbsoluteOnesAlone() {
        // IlvBusLayout is not declared in the contribution, so it has no unit information.
        assertNull(GraphLayoutPlugin.getDefault().getMeasurementUnitInformation(IlvBusLayout.class));
        Centimeters cm = new Centimeters();
        Class<?> annealing = IlvAnnealingLabelLayout.class;
        PropertyDescriptor offset = pd(annealing, "labelOffset");
        PropertyDescriptor region = pd(IlvGridLayout.class, "layoutRegion");
        assertEquals(2.0, cm.diagramUnitToMeasurementUnit(null, annealing, offset, 20f));
        assertEquals(25f, cm.measurementUnitToDiagramUnit(null, annealing, offset, 2.5));
        // Every coordinate of a rectangle is converted: (10, 20, 300, 400) becomes (1, 2, 30, 40).
        // A point is converted the same way.
        assertEquals(new IlvRect(1, 2, 30, 40), cm.diagramUnitToMeasurementUnit(null, IlvGridLayout.class, region, new IlvRect(10, 20, 300, 400)));
        assertEquals(new IlvPoint(50, 60), cm.measurementUnitToDiagramUnit(null, IlvGridLayout.class, region, new IlvPoint(5, 6)));
        Float zero = 0f;
        Double one = 1.0;
        Float seven = 7f;
        // assertSame shows that an absolute value is returned as the same object, not converted. A
        // value outside the absolute range, such as 1.5, is still converted to 15f.
        assertSame(zero, cm.diagramUnitToMeasurementUnit(null, annealing, offset, zero)); // the absolute value
        assertSame(one, cm.measurementUnitToDiagramUnit(null, annealing, pd(annealing, "obstacleOffset"), one)); // in the range
        assertEquals(15f, cm.measurementUnitToDiagramUnit(null, annealing, pd(annealing, "obstacleOffset"), 1.5));
        assertSame(seven, cm.diagramUnitToMeasurementUnit(null, annealing, pd(annealing, "distance"), seven)); // not declared
    }

    @Test
    public void malformedCheckersAreDroppedAndOtherValueTypesRejected() {
        Centimeters cm = new Centimeters();
        PropertyDescriptor mode = pd(IlvGridLayout.class, "layoutMode");
        // With its bad checker dropped, layoutMode is converted as a relative value: 0.25 times 10
        // is 2.5, which comes back as the int 2.
        assertEquals(2, cm.measurementUnitToDiagramUnit(null, IlvGridLayout.class, mode, 0.25)); // relative, an int
        // A String value cannot be converted and is rejected.
        assertThrows(IllegalArgumentException.class, () -> cm.diagramUnitToMeasurementUnit(null, IlvGridLayout.class, mode, "2"));
    }

    @Test
    public void anEditPartLeadsToItsEditorAndTheEditorsProviders() {
        GraphLayoutPlugin plugin = GraphLayoutPlugin.getDefault();
        // The first child of the contents is node A's edit part.
        EditPart node = (EditPart) viewer.getContents().getChildren().get(0);
        assertSame(editor, plugin.getEditorPart(node));
        assertSame(editor, new LayoutSimpleEditContext(node).getEditorPart());
        // The node reaches the contributed configuration provider through its editor. The editor
        // selects the contributed default value provider.
        assertTrue(plugin.getPersistentConfigurationProvider(node) instanceof EditorConfigurations);
        assertTrue(plugin.getDefaultValueProvider(editor) instanceof EditorDefaults);

        assertNull(plugin.getEditorPart(new DefaultEditDomain(null)));
        // A null editor still gets providers, but not the ones contributed for the test editor.
        assertFalse(plugin.getPersistentConfigurationProvider((IEditorPart) null) instanceof EditorConfigurations);
        assertFalse(plugin.getDefaultValueProvider((IWorkbenchPart) null) instanceof EditorDefaults);
        assertNull(plugin.getEditorPart(new EditDomain())); // no helper for a plain EditDomain
    }
}
