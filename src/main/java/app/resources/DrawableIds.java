/*
 * Holds four drawable ids with consecutive values 2130837535 to 2130837538.
 */
package app.resources;

public final class DrawableIds {
	public static int drawable1 = 2130837535;

	public static int drawable2 = 2130837536;

	public static int drawable3 = 2130837537;

	public static int drawable4 = 2130837538;

}
