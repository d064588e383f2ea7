/*
 * Opens a sample view from the welcome intro: given a view id in the "id" parameter, it switches
 * the active window to the layout samples perspective, shows that view, puts the intro in standby
 * and activates the view, logging any failure.
 */
package ilog.views.eclipse.graphlayout.samples;

import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.Log;

import java.util.Properties;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class ShowLayoutSample implements IIntroAction {
	
    public void run(IIntroSite site, Properties params) {
		String viewId = params.getProperty("id");
		// With no id, or later with no active window or page, the action quietly does nothing.
		if (viewId == null) {
			return;
		}
		
		IWorkbenchWindow window  = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		if (window == null) {
			return;
		}
		
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		
		try {
			// switch to laout sample perspective
			PlatformUI.getWorkbench().showPerspective("ilog.views.eclipse.graphlayout.samples.views", window);
			IViewPart viewPart = page.showView(viewId);
			
			// minimize the intro part area
			window.getWorkbench().getIntroManager().showIntro(null, true);
			
			// This comes after the intro is put in standby, so the shown view is the one left
			// active.
			page.activate(viewPart);
		} catch (Exception e) {
			Log.error(GraphLayoutPlugin.getDefault(), 48, e.getLocalizedMessage(), e);
		}
	}
}
