package ilog.views.eclipse.graphlayout.internal;

/**
 * This enum defines the possible modes in which the graph editor can run.
 */

public enum GraphMode {
	/**
	 * View mode.
	 */
	VIEW_MODE,
	/**
	 * Constraint mode.
	 */
	CONSTRAINT_MODE
}
