/*
 * Keeps one style resource id as a public mutable static int.
 */
package a6;

public final class StyleIds {

	public static int style2132017153 = 2132017153;
	
}
