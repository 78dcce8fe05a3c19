/*
 * Holds ten resource ids named resource1 to resource10, ascending from 2131230888 to 2131231039,
 * as public static non-final ints.
 */
package app.resources;

public final class MiscIds {
	public static int resource1 = 2131230888;

	public static int resource2 = 2131230993;

	public static int resource3 = 2131230995;

	public static int resource4 = 2131231003;

	public static int resource5 = 2131231004;

	public static int resource6 = 2131231005;

	public static int resource7 = 2131231014;

	public static int resource8 = 2131231015;

	public static int resource9 = 2131231017;

	public static int resource10 = 2131231039;

}
