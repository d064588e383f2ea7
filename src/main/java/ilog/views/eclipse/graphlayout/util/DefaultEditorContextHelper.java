package ilog.views.eclipse.graphlayout.util;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.Log;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.ui.IEditorPart;

/**
 * This class retrieves the editor for a given edit domain, which is expected to
 * be an instance of DefaultEditDomain.
 * 
 *
 */
public class DefaultEditorContextHelper implements IEditorContextHelper {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ilog.views.eclipse.graphlayout.util.IEditorContextHelper#getEditor(org
	 * .eclipse.gef.EditDomain)
	 */
	public IEditorPart getEditor(EditDomain domain) {
		// Only a DefaultEditDomain exposes its editor part. Any other domain is logged as an error
		// with code 47, and the method returns null, so callers must handle null.
		if (domain instanceof DefaultEditDomain) {
			return ((DefaultEditDomain) domain).getEditorPart();
		} else {
			Log.error(GraphLayoutPlugin.getDefault(), 47,
					GraphLayoutMessages.DefaultEditorContextHelper_NotDefaultEditDomainErrorMessage);
		}
		return null;
	}

}
