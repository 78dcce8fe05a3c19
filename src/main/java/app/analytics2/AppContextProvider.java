/*
 * Static holder of one Context for the whole process. The class cannot be instantiated, and
 * getContext just returns the field.
 */
package app.analytics2;

import android.content.Context;

/**
 * The application context the SDK works with.
 */
public final class AppContextProvider {
	/**
	 * Nothing in this fragment of the SDK assigns it, so until set it reads as null.
	 */
	private static Context context;

	public static Context getContext() {
		return context;
	}

	private AppContextProvider() {
	}
}
