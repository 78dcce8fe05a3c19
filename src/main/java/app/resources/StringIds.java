/*
 * Holds a single string resource id in a mutable static field.
 */
package app.resources;

public final class StringIds {
	public static int string1 = 2131689472;

}
