/*
 * Collects dimension and colour resource ids as public static ints for code that reads them
 * through Resources. The numbered fields hold literal ids equal to their names. The named fields
 * copy R values when the class initialises. No field is final, so an assignment anywhere changes
 * the id that every later reader passes to getColor or a dimension getter.
 */
package a6;

import com.jalberix.ordermanagement.R;

public final class DimenIds {

	/**
	 * These literal ids are listed out of numeric order, so search by value rather than by
	 * position.
	 */
	public static int dimen2131099685 = 2131099685;
	public static int dimen2131099768 = 2131099768;
	public static int dimen2131099769 = 2131099769;
	public static int dimen2131099770 = 2131099770;
	public static int dimen2131099772 = 2131099772;
	public static int dimen2131100417 = 2131100417;
	public static int dimen2131100426 = 2131100426;
	public static int dimen2131100436 = 2131100436;
	public static int dimen2131100437 = 2131100437;
	public static int dimen2131100438 = 2131100438;
	public static int dimen2131100446 = 2131100446;
	public static int dimen2131100448 = 2131100448;
	public static int dimen2131100459 = 2131100459;
	public static int dimen2131100460 = 2131100460;
	public static int dimen2131100461 = 2131100461;
	public static int dimen2131100463 = 2131100463;
	public static int dimen2131100465 = 2131100465;
	public static int dimen2131100466 = 2131100466;
	public static int dimen2131100469 = 2131100469;
	public static int dimen2131100470 = 2131100470;
	
	/**
	 * Named fields: two dimensions, the rest colours (read with getColor).
	 */
	public static int attachmentSpacing = R.dimen.attachment_spacing;
	public static int header_height = R.dimen.header_height;
	/**
	 * The online and offline fields copy R.color.toolbarOnline and R.color.toolbarOffline, whose
	 * names differ from the field names, so search by the R name when renaming a colour.
	 */
	public static int online = R.color.toolbarOnline;
	public static int offline = R.color.toolbarOffline;
	public static int overdueColor = R.color.overdueColor;
	public static int highlightBackground = R.color.highlightBackground;
	public static int defaultBackground = R.color.defaultBackground;
	public static int status_muted = R.color.status_muted;
	public static int status_in_time = R.color.status_in_time;
	public static int status_overdue = R.color.status_overdue;
	public static int status_default = R.color.status_default;
	public static int status_closed = R.color.status_closed;
	public static int status_open = R.color.status_open;
	public static int introIndicatorSize = R.color.introIndicatorSize;
}
