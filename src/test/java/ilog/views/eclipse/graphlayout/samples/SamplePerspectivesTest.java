/*
 * Drives the two sample perspective factories without a running workbench, and checks the exact
 * calls they make on a page layout. Each test hands a factory to record, which builds proxy
 * layouts that log every call as the method name followed by its arguments. The test then compares
 * that log, in order, with the calls the perspective should make.
 */
package ilog.views.eclipse.graphlayout.samples;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.junit.Test;

/**
 * The two sample perspectives, driven with a page layout that records what they add (the
 * workbench itself cannot run here).
 */
public class SamplePerspectivesTest {

    /**
     * Builds a page layout proxy and a folder layout proxy that share one calls list, runs the
     * factory once, and returns the log in call order. For example, addView("x", r, 0.8f, "y") is
     * logged as "addView[x, r, 0.8, y]", since Arrays.toString prints a float 0.8f as 0.8.
     */
    private static List<String> record(IPerspectiveFactory factory) {
        final List<String> calls = new ArrayList<String>();
        final IFolderLayout folder = (IFolderLayout) Proxy.newProxyInstance(
                IFolderLayout.class.getClassLoader(), new Class<?>[] {IFolderLayout.class},
                (proxy, method, args) -> {
                    // The "folder." prefix tells folder calls apart from page layout calls in the
                    // single shared list.
                    calls.add("folder." + method.getName() + Arrays.toString(args));
                    return null;
                });
        IPageLayout layout = (IPageLayout) Proxy.newProxyInstance(
                IPageLayout.class.getClassLoader(), new Class<?>[] {IPageLayout.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    // createFolder must return the folder proxy so the factory's later calls on
                    // the folder are recorded. Every other method gets null, which only works for
                    // void or object return types: a proxy that returns null for a primitive
                    // return type throws a NullPointerException.
                    return method.getName().equals("createFolder") ? folder : null;
                });
        // The factory is called exactly once, so every entry in the list comes from this single
        // layout pass.
        factory.createInitialLayout(layout);
        return calls;
    }

    @Test
    public void editorsPerspectivePlacesOutlineAndPropertiesAroundTheEditor() {
        // List equality also checks order, so reordering the factory's calls fails this test even
        // when the same calls are made.
        assertEquals(Arrays.asList(
                "setEditorAreaVisible[true]",
                "addView[" + IPageLayout.ID_OUTLINE + ", " + IPageLayout.RIGHT + ", 0.8, " + IPageLayout.ID_EDITOR_AREA + "]",
                "addView[" + IPageLayout.ID_PROP_SHEET + ", " + IPageLayout.BOTTOM + ", 0.6, " + IPageLayout.ID_EDITOR_AREA + "]",
                "addShowViewShortcut[" + IPageLayout.ID_PROP_SHEET + "]",
                "addShowViewShortcut[" + IPageLayout.ID_OUTLINE + "]",
                "addPerspectiveShortcut[org.eclipse.pde.ui.PDEPerspective]"),
                record(new SamplesEditorsPerspectiveFactory()));
    }

    @Test
    public void viewsPerspectiveHasTheExamplesFolderAndNoEditorArea() {
        // In this perspective the folder is created first and filled with a wildcard placeholder.
        // The editor area is hidden only after the properties view is placed against it.
        assertEquals(Arrays.asList(
                "createFolder[ilog.views.eclipse.graphlayout.folder, " + IPageLayout.TOP + ", 0.66, " + IPageLayout.ID_EDITOR_AREA + "]",
                "folder.addPlaceholder[ilog.views.eclipse.graphlayout.examples.*]",
                "addView[" + IPageLayout.ID_PROP_SHEET + ", " + IPageLayout.BOTTOM + ", 1.0, " + IPageLayout.ID_EDITOR_AREA + "]",
                "setEditorAreaVisible[false]",
                "addShowViewShortcut[" + IPageLayout.ID_PROP_SHEET + "]",
                "addShowViewShortcut[" + IPageLayout.ID_OUTLINE + "]",
                "addPerspectiveShortcut[org.eclipse.pde.ui.PDEPerspective]"),
                record(new SamplesViewsPerspectiveFactory()));
    }
}
