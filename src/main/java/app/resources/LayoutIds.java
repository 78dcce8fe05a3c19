/*
 * Holds layout resource ids as public static int fields that are not final, so any code can
 * reassign them and they are not compile-time constants.
 */
package app.resources;

public final class LayoutIds {
	/**
	 * Values rise with the field number, from layout1 = 2131492902 to layout21 = 2131492982, with
	 * gaps between some neighbors.
	 */
	public static int layout1 = 2131492902;

	public static int layout2 = 2131492905;

	public static int layout3 = 2131492906;

	public static int layout4 = 2131492913;

	public static int layout5 = 2131492914;

	public static int layout6 = 2131492915;

	public static int layout7 = 2131492951;

	public static int layout8 = 2131492952;

	public static int layout9 = 2131492953;

	public static int layout10 = 2131492955;

	public static int layout11 = 2131492956;

	public static int layout12 = 2131492957;

	public static int layout13 = 2131492966;

	public static int layout14 = 2131492967;

	public static int layout15 = 2131492968;

	public static int layout16 = 2131492970;

	public static int layout17 = 2131492972;

	public static int layout18 = 2131492975;

	public static int layout19 = 2131492976;

	public static int layout20 = 2131492981;

	public static int layout21 = 2131492982;

}
