/*
 * Keeps one attribute resource id as a public mutable static int.
 */
package a6;

public final class AttrIds {

	public static int attr2130772011 = 2130772011;
	
}
