package app.analytics2;

/**
 * A callback that receives a string value.
 */
interface ValueCallback {
	/**
	 * Calls the callback with the value.
	 * 
	 * @param value
	 *            The resulting value.
	 */
	void onValue(final String value);
}
