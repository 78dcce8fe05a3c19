/*
 * Collects drawable resource ids for code that sets icons, backgrounds and markers. The numbered
 * fields and the two notification icons hold literal ids. The named block copies R.drawable values
 * at class initialisation. Because defaultMarker and empty both read R.drawable.empty, they
 * compare equal. No field is final, so reassigning one changes what every later reader gets.
 */
package a6;

import com.jalberix.ordermanagement.R;

public final class DrawableIds {

	/**
	 * Literal ids equal to the numbers in their names, listed out of numeric order.
	 */
	public static int drawable2131231057 = 2131231057;
	public static int drawable2131231058 = 2131231058;
	public static int drawable2131231059 = 2131231059;
	public static int drawable2131231060 = 2131231060;
	public static int drawable2131231061 = 2131231061;
	public static int drawable2131231062 = 2131231062;
	public static int drawable2131230844 = 2131230844;
	public static int drawable2131230845 = 2131230845;
	public static int drawable2131230847 = 2131230847;
	public static int drawable2131230891 = 2131230891;
	public static int drawable2131230901 = 2131230901;
	public static int drawable2131230902 = 2131230902;
	public static int drawable2131230906 = 2131230906;
	public static int drawable2131230908 = 2131230908;
	public static int drawable2131230909 = 2131230909;
	public static int drawable2131230913 = 2131230913;
	public static int drawable2131230916 = 2131230916;
	public static int drawable2131230918 = 2131230918;
	public static int drawable2131230940 = 2131230940;
	public static int drawable2131230952 = 2131230952;
	/**
	 * SyncReminderReceiver sets this as the reminder's small icon; like the fields around it, it
	 * holds a literal number rather than an R field.
	 */
	public static int notificationSmallIcon = 2131230953;
	/**
	 * SyncReminderReceiver turns this into a Bitmap through ViewUtils.getBitmapFromResource and
	 * adds it as the large icon only when that Bitmap is not null.
	 */
	public static int notificationLargeIcon = 2131230954;
	public static int drawable2131230960 = 2131230960;
	public static int drawable2131230963 = 2131230963;
	public static int drawable2131230964 = 2131230964;
	public static int drawable2131230965 = 2131230965;
	public static int drawable2131230968 = 2131230968;
	public static int drawable2131230976 = 2131230976;
	public static int drawable2131230980 = 2131230980;
	public static int drawable2131231040 = 2131231040;
	public static int drawable2131231055 = 2131231055;
	public static int drawable2131231056 = 2131231056;
	
	/**
	 * Named drawables, each the R field of its drawable.
	 */
	public static int actionButtonIcon = R.drawable.action_button_icon;
	public static int actionCancel = R.drawable.action_cancel;
	public static int actionRepeat = R.drawable.action_repeat;
	public static int bg_default = R.drawable.bg_default;
	public static int bg_in_time = R.drawable.bg_in_time;
	public static int bg_in_time_flagged = R.drawable.bg_in_time_flagged;
	public static int bg_missed = R.drawable.bg_missed;
	public static int bg_overdue = R.drawable.bg_overdue;
	public static int bg_overdue_flagged = R.drawable.bg_overdue_flagged;
	public static int bg_selected = R.drawable.bg_selected;
	public static int cameraButtonIcon = R.drawable.camera_button_icon;
	public static int empty = R.drawable.empty;
	public static int flaggedMarker = R.drawable.flagged_marker;
	public static int ic_deadline = R.drawable.ic_deadline;
	public static int ic_orders = R.drawable.ic_orders;
	public static int ic_unit = R.drawable.ic_unit;
	public static int ic_unit_default = R.drawable.ic_unit_default;
	public static int ic_unit_free = R.drawable.ic_unit_free;
	public static int indicatorExpanded = R.drawable.indicator_expanded;
	public static int indicatorOverdue = R.drawable.indicator_overdue;
	public static int label_flag_high = R.drawable.label_flag_high;
	public static int label_flag_low = R.drawable.label_flag_low;
	public static int photoButtonIcon = R.drawable.photo_button_icon;
	public static int signButtonIcon = R.drawable.sign_button_icon;
	/**
	 * The order row compares the status label with defaultMarker, which is the empty drawable above;
	 * the toolbars' back icon.
	 */
	public static int defaultMarker = R.drawable.empty;
	/**
	 * Unlike most fields here, this one does not share its R name, so search for
	 * ic_toolbar_back_white when tracing the drawable.
	 */
	public static int navigationBack = R.drawable.ic_toolbar_back_white;
}
