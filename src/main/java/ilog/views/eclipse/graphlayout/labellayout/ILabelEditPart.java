package ilog.views.eclipse.graphlayout.labellayout;

import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;

import org.eclipse.gef.GraphicalEditPart;

/**
 * Specifies the interface expected from graphical edit parts that represent labels.
 */
public interface ILabelEditPart extends GraphicalEditPart {

	/**
	 * The obstacle label is attached to.
	 * 
	 * @return obstacle label is attached to
	 */
	IObstacleEditPart getRelatedObstacle();

	/**
	 * Creates a <code>IlvAnnealingLabelDescriptor</code> instance by copying
	 * settings from this edit part.
	 * 
	 * @return created <code>IlvAnnealingLabelDescriptor</code> instance or 
	 * 		<code>null</code>.
	 */
	IlvAnnealingLabelDescriptor createLabelDescriptor();

}
