package ilog.views.eclipse.graphlayout.example;

import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The host's part: starts the plug-in the way Eclipse does (an embedded Equinox framework
 * installs and starts the plug-in's own bundle, so OSGi calls GraphLayoutPlugin as activator),
 * fills the extension registry from the plug-in's plugin.xml, and opens a GEF viewer. Shared
 * by the example and the tests; the full workbench cannot be assembled from the registries.
 */
public final class Host {

    /** The key the registry asks for when contributions are added. */
    private static final Object REGISTRY_TOKEN = new Object();

    private static Framework framework;

    private static Bundle bundle;

    private static IExtensionRegistry registry;

    private Host() {
    }

    /**
     * Starts the framework and the plug-in's bundle once, and fills the extension registry from
     * the plug-in's plugin.xml. Later calls start the bundle again if it was stopped.
     * @return the plug-in's bundle, active.
     */
    public static synchronized Bundle start() throws Exception {
        if (framework == null) {
            File bundleFolder = new File(GraphLayoutPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Map<String, String> config = new HashMap<String, String>();
            config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("graphlayout-osgi").toString());
            config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
            config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
            // the loader of the framework (and of the example and the tests): the application
            // loader under surefire or java -cp, the class realm under exec:java
            config.put("osgi.parentClassloader", "fwk");
            config.put(Constants.FRAMEWORK_SYSTEMCAPABILITIES_EXTRA, requiredBundleCapabilities(bundleFolder));
            framework = new EquinoxFactory().newFramework(config);
            framework.start();
            // What the org.eclipse.core.runtime bundle's activator does when Eclipse starts: it
            // gives the platform the framework's services (log, debug options).
            InternalPlatform.getDefault().start(framework.getBundleContext());
            bundle = framework.getBundleContext().installBundle("reference:" + bundleFolder.toURI());
            registry = RegistryFactory.createRegistry(null, REGISTRY_TOKEN, null);
            try (InputStream in = new FileInputStream(new File(bundleFolder, "plugin.xml"))) {
                addContribution(GraphLayoutPlugin.PLUGIN_ID, in);
            }
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
        }
        if (bundle.getState() != Bundle.ACTIVE) {
            bundle.start();
        }
        return bundle;
    }

    /**
     * One <code>osgi.wiring.bundle</code> capability for each bundle that the plug-in's
     * MANIFEST requires; the class path provides them.
     */
    private static String requiredBundleCapabilities(File bundleFolder) throws Exception {
        Manifest manifest;
        try (InputStream in = new FileInputStream(new File(bundleFolder, "META-INF/MANIFEST.MF"))) {
            manifest = new Manifest(in);
        }
        StringBuilder capabilities = new StringBuilder();
        for (ManifestElement e : ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE,
                manifest.getMainAttributes().getValue(Constants.REQUIRE_BUNDLE))) {
            if (capabilities.length() > 0) {
                capabilities.append(',');
            }
            capabilities.append("osgi.wiring.bundle;osgi.wiring.bundle=").append(e.getValue());
        }
        return capabilities.toString();
    }

    /**
     * Adds a plugin.xml to the extension registry under the given contributor (plug-in) name,
     * as Eclipse does for each plug-in it loads.
     */
    public static void addContribution(String contributorName, InputStream pluginXml) {
        registry.addContribution(pluginXml, ContributorFactorySimple.createContributor(contributorName),
                false, null, null, REGISTRY_TOKEN);
    }

    /**
     * Returns the display, made on first use.
     */
    public static Display display() {
        Display display = Display.getCurrent();
        return display != null ? display : new Display();
    }

    /**
     * Opens a shell holding a GEF viewer with a DefaultEditDomain (owned by the given editor,
     * which may be <code>null</code>) and a ScalableFreeformRootEditPart, whose contents are
     * made by the given factory.
     */
    public static GraphicalViewer openViewer(EditPartFactory factory, Object contents, IEditorPart editor) {
        Shell shell = new Shell(display());
        shell.setText("Graph layout example");
        shell.setLayout(new FillLayout());
        shell.setSize(640, 480);
        GraphicalViewer viewer = new ScrollingGraphicalViewer();
        viewer.createControl(shell);
        viewer.getControl().setBackground(ColorConstants.white);
        new DefaultEditDomain(editor).addViewer(viewer);
        viewer.setRootEditPart(new ScalableFreeformRootEditPart());
        viewer.setEditPartFactory(factory);
        viewer.setContents(contents);
        shell.open();
        flush();
        return viewer;
    }

    /**
     * Runs the pending UI events, so that figures are validated and painted.
     */
    public static void flush() {
        Display display = display();
        while (display.readAndDispatch()) {
            // keep going
        }
    }
}
