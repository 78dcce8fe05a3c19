/*
 * Exposes static getters for a session id, a session state and a foreground flag held in private
 * fields.
 */
package app.analytics2;

/**
 * Holds session information.
 */
public final class SessionInfo {
	private static String sessionId;
	private static int sessionState;
	private static boolean inForeground;

	public static int getSessionState() {
		return sessionState;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static boolean isInForeground() {
		return inForeground;
	}
}
