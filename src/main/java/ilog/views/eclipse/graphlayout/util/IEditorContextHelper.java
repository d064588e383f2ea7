package ilog.views.eclipse.graphlayout.util;

import org.eclipse.gef.EditDomain;
import org.eclipse.ui.IEditorPart;

/**
 * This interface helps to retrieve the current IEditorPart from the edit domain.
 * 
 *
 */
public interface IEditorContextHelper {
  /**
   * Returns the editor that is associated with the given EditDomain.
   * @param domain a domain
   * @return the editor.
   */
  IEditorPart getEditor(EditDomain domain);
}
