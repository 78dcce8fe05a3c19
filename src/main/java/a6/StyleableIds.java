/*
 * Keeps one styleable resource id as a public mutable static int.
 */
package a6;

public final class StyleableIds {

	public static int styleable2131623937 = 2131623937;
	
}
