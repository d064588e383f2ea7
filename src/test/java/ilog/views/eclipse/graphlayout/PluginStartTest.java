/*
 * Checks the plug-in's life as an OSGi bundle: before each test Host.start starts the bundle, and
 * the tests then check that it is active with the activator as its singleton and the default
 * providers in place, that stopping clears the singleton and a restart builds new providers, and
 * that Log calls reach the plug-in log as statuses.
 */
package ilog.views.eclipse.graphlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.eclipse.graphlayout.example.Host;
import ilog.views.eclipse.graphlayout.persistence.DefaultLayoutPersistentConfigurationProvider;
import ilog.views.eclipse.graphlayout.util.LayoutDefaultValueProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in started by OSGi as Eclipse starts it, its default contributions, its stop, and
 * its log.
 */
public class PluginStartTest {

    private Bundle bundle;

    @Before
    public void start() throws Exception {
        // Kept so the tests can match it with the plug-in's own bundle and can stop it directly.
        bundle = Host.start();
    }

    @Test
    public void osgiStartsThePluginAsActivatorAndReadsItsContributions() throws Exception {
        assertEquals(Bundle.ACTIVE, bundle.getState());
        GraphLayoutPlugin plugin = GraphLayoutPlugin.getDefault();
        assertSame(bundle, plugin.getBundle());
        assertEquals("ilog.views.eclipse.graphlayout", plugin.getBundle().getSymbolicName());
        // The runtime version must print the same as the manifest's Bundle-Version header.
        assertEquals(bundle.getHeaders().get("Bundle-Version"), plugin.getBundle().getVersion().toString());
        assertTrue(Platform.getExtensionRegistry().getExtensionPoint(GraphLayoutPlugin.EXT_POINT_EDITOR_CONTEXT_ID) != null);
        // A null part still gets a provider, the default one, in both lookups.
        assertTrue(plugin.getPersistentConfigurationProvider((IEditorPart) null) instanceof DefaultLayoutPersistentConfigurationProvider);
        assertTrue(plugin.getDefaultValueProvider((IWorkbenchPart) null) instanceof LayoutDefaultValueProvider);
    }

    @Test
    public void stoppingTheBundleDisposesTheProviders() throws Exception {
        GraphLayoutPlugin plugin = GraphLayoutPlugin.getDefault();
        // Taken before the stop so that, after the restart, identity shows that a new provider was
        // built.
        LayoutDefaultValueProvider provider = plugin.getDefaultValueProvider((IWorkbenchPart) null);
        bundle.stop();
        assertNull(GraphLayoutPlugin.getDefault());
        assertEquals(Bundle.RESOLVED, bundle.getState());
        // Starts the bundle again so that getDefault returns an instance that can be compared with
        // the old one.
        Host.start();
        GraphLayoutPlugin restarted = GraphLayoutPlugin.getDefault();
        assertTrue(restarted != plugin);
        assertTrue(restarted.getDefaultValueProvider((IWorkbenchPart) null) != provider);
    }

    @Test
    public void logReachesThePluginLogWithIdSeverityAndCode() {
        GraphLayoutPlugin plugin = GraphLayoutPlugin.getDefault();
        final List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener listener = (status, id) -> logged.add(status);
        // The listener collects every status logged while it is registered; the finally block
        // removes it so it does not keep collecting in later tests.
        plugin.getLog().addLogListener(listener);
        try {
            Log.error(plugin, 42, "broken");
            Log.warning(null, 7, "no plug-in");
        } finally {
            plugin.getLog().removeLogListener(listener);
        }
        assertEquals(2, logged.size());
        IStatus status = logged.get(0);
        assertEquals(GraphLayoutPlugin.PLUGIN_ID, status.getPlugin());
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals(42, status.getCode());
        assertEquals("broken", status.getMessage());
        IStatus nullPlugin = logged.get(1);
        assertEquals(27, nullPlugin.getCode());
        assertEquals(IStatus.ERROR, nullPlugin.getSeverity());
        assertEquals(GraphLayoutPlugin.PLUGIN_ID, nullPlugin.getPlugin());
    }
}
