package app.analytics2;

/**
 * Represents the application state.
 */
public enum AppState {
	/**
	 * Application in an unknown or undefined state.
	 */
	UNKNOWN(-1),

	/**
	 * Application is in the foreground.
	 */
	FOREGROUND(0),

	/**
	 * Application is in the background.
	 */
	BACKGROUND(1);

	/**
	 * Codes run -1, 0, 1 for UNKNOWN, FOREGROUND, BACKGROUND; the field is public and not final.
	 */
	public int code;

	/**
	 * {@link AppState} constructor.
	 * 
	 * @param code
	 *            <code>int</code> representation of an application's state.
	 */
	private AppState(int code) {
		this.code = code;
	}
}
