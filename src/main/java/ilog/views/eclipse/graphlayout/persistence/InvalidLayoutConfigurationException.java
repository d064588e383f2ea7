package ilog.views.eclipse.graphlayout.persistence;

/**
 * Exception that is thrown when an error prevents the creation or update of a
 * layout.
 */
public class InvalidLayoutConfigurationException extends Exception {

	private static final long serialVersionUID = 2433375129449460927L;

	/**
	 * Instantiates a new exception with the given message.
	 * 
	 * @param msg
	 *            the message.
	 */
	public InvalidLayoutConfigurationException(String msg) {
		super(msg);
	}

	/**
	 * Instantiates a new exception with the given message and cause.
	 * 
	 * @param msg
	 *            the message.
	 * @param cause
	 *            the cause of this exception.
	 */
	public InvalidLayoutConfigurationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
