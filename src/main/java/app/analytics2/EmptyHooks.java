/*
 * Provides an init entry point whose call does nothing.
 */
package app.analytics2;

public final class EmptyHooks {
	public static void init() {
	}
}
