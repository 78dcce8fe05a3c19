/*
 * Single static entry point for logging. The priority, tag and message go to Log.println
 * unchanged.
 */
package app.analytics2;

import android.util.Log;

public final class Logger {
	/**
	 * Writes the message to the Android log with the given priority (one of android.util.Log's
	 * levels, such as Log.INFO or Log.ERROR).
	 */
	public static void log(final int priority, final String tag, final String message) {
		Log.println(priority, tag, message);
	}

	private Logger() {
	}
}
