package ilog.views.eclipse.graphlayout;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Bundle Logging API.
 */
public class Log {

	/**
	 * Logs an information message.
	 */
	public static void info(Plugin bundle, int code, String msg) {
		log(bundle, IStatus.INFO, code, msg);
	}

	/**
	 * Logs an information message.
	 */
	public static void info(Plugin bundle, int code, String msg, Throwable t) {
		log(bundle, IStatus.INFO, code, msg, t);
	}

	/**
	 * Logs a warning message.
	 */
	public static void warning(Plugin bundle, int code, String msg) {
		log(bundle, IStatus.WARNING, code, msg);
	}

	/**
	 * Logs a warning message.
	 */
	public static void warning(Plugin bundle, int code, String msg, Throwable t) {
		log(bundle, IStatus.WARNING, code, msg, t);
	}

	/**
	 * Logs an error message.
	 */
	public static void error(Plugin bundle, int code, String msg) {
		log(bundle, IStatus.ERROR, code, msg);
	}

	/**
	 * Logs an error message.
	 */
	public static void error(Plugin bundle, int code, String msg, Throwable t) {
		log(bundle, IStatus.ERROR, code, msg, t);
	}

	/**
	 * Logs the given status.
	 */
	public static void log(Plugin bundle, IStatus status) {
		try {
			// Any exception thrown while forwarding the status is reported under this plugin with
			// code 27.
			log(bundle, status.getSeverity(), status.getCode(), status
					.getMessage(), status.getException());
		} catch (Exception e) {
			Status errorStatus = new Status(
					IStatus.ERROR,
					GraphLayoutPlugin.getDefault().getBundle().getSymbolicName(),
					GraphLayoutStatusCodes.LOG_INVALID_ARGS_ERROR,
					GraphLayoutMessages.Log_LogServiceInvokationErrorMessage,
					e);
			GraphLayoutPlugin.getDefault().getLog().log(errorStatus);
		}
	}

	/**
	 * Logs a message with the given severity and status code.
	 */
	public static void log(Plugin bundle, int severity, int statusCode,
			String message) {
		log(bundle, severity, statusCode, message, null);
	}

	/**
	 * Logs a message with the given severity, status code and exception.
	 */
	public static void log(Plugin bundle, int severity, int statusCode,
			String message, Throwable t) {
		try {
			// A null bundle is reported through the catch below, under this plugin's own log.
			// Exceptions other than IllegalArgumentException propagate to the caller.
			if (bundle == null) {
				throw new IllegalArgumentException(
						GraphLayoutMessages.Log_NullPluginException);
			}
			Status status = new Status(severity, bundle.getBundle()
					.getSymbolicName(), statusCode, message, t);
			// Log message
			bundle.getLog().log(status);
			// Print message to stderr if bundle is in debug mode
			debug(bundle, severity, statusCode, message, t);

		} catch (IllegalArgumentException e) {
			Status errorStatus = new Status(
					IStatus.ERROR,
					GraphLayoutPlugin.getDefault().getBundle().getSymbolicName(),
					GraphLayoutStatusCodes.LOG_INVALID_ARGS_ERROR,
					GraphLayoutMessages.Log_LogServiceInvokationErrorMessage,
					e);
			GraphLayoutPlugin.getDefault().getLog().log(errorStatus);

		}
	}

	private static void debug(Plugin bundle, int severity, int statusCode,
			String message, Throwable t) {
		// Output goes to stderr only when the bundle is in debug mode. The log entry above is
		// written either way.
		if (!bundle.isDebugging()) {
			return;
		}
		if (message != null) {
			System.err.println(message);
		}
		if (t != null) {
			t.printStackTrace();
		}
	}
}
