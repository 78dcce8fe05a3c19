/*
 * Holds one process-wide flag, read through isEnabled. The class cannot be instantiated.
 */
package app.analytics2;

public final class SdkCore {
	/**
	 * Nothing in this fragment of the SDK assigns it, so the SDK reads as disabled.
	 */
	private static boolean enabled;

	public static boolean isEnabled() {
		return enabled;
	}

	private SdkCore() {
	}
}
