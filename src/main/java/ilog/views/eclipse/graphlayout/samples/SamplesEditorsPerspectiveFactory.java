package ilog.views.eclipse.graphlayout.samples;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

// --------------------------------------------------------------------------

/**
 * This is a perspective which displays an outline on the right,
 * a property sheet on the bottom and an editor area.
 */
public class SamplesEditorsPerspectiveFactory implements IPerspectiveFactory {

	/**
	 * Identifier of the perspective.
	 */
	public static final String ID_SAMPLES_EDITORS_PERSPECTIVE = "ilog.views.eclipse.graphlayout.samples.editors";

	// ----------------------------------------------------------------------
	// Methods

	/**
	 * {@inheritDoc}
	 */
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
		// Ratio 0.8 leaves the editor area the left 80% and gives the outline the right 20%.
		layout.addView(IPageLayout.ID_OUTLINE, IPageLayout.RIGHT, 0.8f, IPageLayout.ID_EDITOR_AREA);
		// This splits the already narrowed editor area, so the property sheet spans only under the
		// editor and takes its bottom 40%.
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.6f, IPageLayout.ID_EDITOR_AREA);
	
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addPerspectiveShortcut("org.eclipse.pde.ui.PDEPerspective");
	}

}
// --------------------------------------------------------------------------
