/*
 * Holds color resource ids as public static non-final int fields, with values rising from color1 =
 * 2131099749 to color10 = 2131100409.
 */
package app.resources;

public final class ColorIds {
	public static int color1 = 2131099749;

	public static int color2 = 2131099753;

	public static int color3 = 2131099754;

	public static int color4 = 2131099755;

	public static int color5 = 2131099756;

	public static int color6 = 2131100352;

	public static int color7 = 2131100378;

	public static int color8 = 2131100405;

	public static int color9 = 2131100406;

	public static int color10 = 2131100409;

}
