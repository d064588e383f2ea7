package ilog.views.eclipse.graphlayout.samples;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

// --------------------------------------------------------------------------

/**
 * This is a perspective which displays a property sheet on the bottom
 * and a view area on top without editor area.
 */
public class SamplesViewsPerspectiveFactory implements IPerspectiveFactory {

	/**
	 * Identifier of the perspective.
	 */
	public static final String ID_SAMPLES_VIEWS_PERSPECTIVE = "ilog.views.eclipse.graphlayout.samples.views";

	// ----------------------------------------------------------------------
	// Methods

	/**
	 * {@inheritDoc}
	 */
	public void createInitialLayout(IPageLayout layout) {
		// The folder takes the top 66% above the editor area, and any view whose id matches the
		// wildcard opens in this folder.
		layout.createFolder("ilog.views.eclipse.graphlayout.folder", IPageLayout.TOP, 0.66f, IPageLayout.ID_EDITOR_AREA).addPlaceholder("ilog.views.eclipse.graphlayout.examples.*");
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 1.0f, IPageLayout.ID_EDITOR_AREA);
		// Hiding the editor area after placing views around it leaves the folder and property
		// sheet to fill the window.
		layout.setEditorAreaVisible(false);
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addPerspectiveShortcut("org.eclipse.pde.ui.PDEPerspective");
	}

}
// --------------------------------------------------------------------------
