/*
 * Holds text resource ids as public static int fields that are not final, so they can be
 * reassigned and cannot be switch case labels.
 */
package app.resources;

public final class TextIds {
	/**
	 * string27 is declared first yet holds the largest value, 2131820861, while string1 through
	 * string26 rise from 2131820585 to 2131820824.
	 */
	public static int string27 = 2131820861;

	public static int string1 = 2131820585;

	public static int string2 = 2131820592;

	public static int string3 = 2131820593;

	public static int string4 = 2131820594;

	public static int string5 = 2131820598;

	public static int string6 = 2131820641;

	public static int string7 = 2131820658;

	public static int string8 = 2131820683;

	public static int string9 = 2131820731;

	/**
	 * string10 to string15 hold consecutive values 2131820740 through 2131820745.
	 */
	public static int string10 = 2131820740;

	public static int string11 = 2131820741;

	public static int string12 = 2131820742;

	public static int string13 = 2131820743;

	public static int string14 = 2131820744;

	public static int string15 = 2131820745;

	public static int string16 = 2131820756;

	public static int string17 = 2131820757;

	public static int string18 = 2131820762;

	public static int string19 = 2131820763;

	public static int string20 = 2131820771;

	public static int string21 = 2131820778;

	public static int string22 = 2131820779;

	public static int string23 = 2131820780;

	public static int string24 = 2131820781;

	public static int string25 = 2131820782;

	public static int string26 = 2131820824;

}
