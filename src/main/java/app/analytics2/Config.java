/*
 * Static helper that reads integer settings from the JVM system properties.
 */
package app.analytics2;

public final class Config {
	/**
	 * The int value of the key, read from the system properties; the default when it is absent
	 * or not a number.
	 */
	public static int getInt(final String key, final int defaultValue) {
		// Because a default is given, the Integer returned is never null when it is unboxed.
		return Integer.getInteger(key, defaultValue);
	}

	private Config() {
	}
}
