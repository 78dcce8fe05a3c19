/*
 * Holds message string ids as public static int fields that are not final, so code reads them at
 * run time and may reassign them.
 */
package app.resources;

public final class MessageIds {
	/**
	 * message1 and message2 hold the largest values here; from message3 onward the values rise
	 * from 2131886453, except at message23.
	 */
	public static int message1 = 2131887213;

	public static int message2 = 2131887221;

	public static int message3 = 2131886453;

	public static int message4 = 2131886499;

	public static int message5 = 2131886563;

	public static int message6 = 2131886600;

	public static int message7 = 2131886658;

	public static int message8 = 2131886863;

	public static int message9 = 2131886928;

	public static int message10 = 2131886930;

	public static int message11 = 2131886932;

	public static int message12 = 2131886936;

	public static int message13 = 2131886937;

	public static int message14 = 2131886938;

	public static int message15 = 2131887067;

	public static int message16 = 2131887069;

	public static int message17 = 2131887072;

	public static int message18 = 2131887112;

	public static int message19 = 2131887113;

	public static int message20 = 2131887121;

	public static int message21 = 2131887133;

	public static int message22 = 2131887139;

	/**
	 * message23 = 2131887135 lies between message21 and message22, so declaration order differs
	 * from value order here.
	 */
	public static int message23 = 2131887135;

	public static int message24 = 2131887145;

	public static int message25 = 2131887146;

	public static int message26 = 2131887149;

	public static int message27 = 2131887153;

	public static int message28 = 2131887154;

}
