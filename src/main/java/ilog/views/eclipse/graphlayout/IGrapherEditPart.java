package ilog.views.eclipse.graphlayout;

import org.eclipse.gef.GraphicalEditPart;

/**
 * Interface of edit parts displayed by an IlvGraphViewer.
 * An IGrapherEditPart can be a graph, that is a collection of nodes 
 * and links, or any of these.
 */
public interface IGrapherEditPart 
	extends GraphicalEditPart {

	/**
	 * True when modifications occur inside the whole graph. <code>false</code> when 
	 * the modifications can be assumed to be in a subgraph and therefore won't affect the
	 * other subgraphs.
	 * 
	 * @return <code>true</code> if the edit part is top level.
	 */
	public boolean isTopLevel();
}
