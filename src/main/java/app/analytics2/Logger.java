package app.analytics2;

import android.util.Log;

public final class Logger {
	/**
	 * Writes the message to the Android log with the given priority (android.util.Log's levels:
	 * 4 info, 6 error).
	 */
	public static void log(final int priority, final String tag, final String message) {
		Log.println(priority, tag, message);
	}

	private Logger() {
	}
}
