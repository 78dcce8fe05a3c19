/*
 * Holds three integer resource ids, ascending in declaration order.
 */
package app.resources;

public final class IntegerIds {
	public static int resource1 = 2131361794;

	public static int resource2 = 2131361831;

	public static int resource3 = 2131361843;

}
