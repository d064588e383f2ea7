package ilog.views.eclipse.graphlayout.labellayout;

import java.util.Collection;

import org.eclipse.gef.GraphicalEditPart;

/**
 * Specifies the interface expected from graphical edit parts that represent obstacles.
 */
public interface IObstacleEditPart extends GraphicalEditPart {

	/**
	 * Returns all the possible labels connected to this obstacle.
	 */
    Collection<ILabelEditPart> getLabels();
    
}
