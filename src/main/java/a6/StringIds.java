/*
 * Collects string resource ids for code that builds messages, labels and notifications through
 * Context.getString. The numbered fields, plus notificationText and notificationTitle, hold
 * literal ids, while the named block copies R.string values when the class initialises. Each field
 * is public, static and not final, so reassigning one changes the text that every later lookup
 * resolves. SyncReminderReceiver reads notificationTitle, notificationText and syncChannelName
 * from here.
 */
package a6;

import com.jalberix.ordermanagement.R;

public final class StringIds {

	/**
	 * Literal ids equal to the numbers in their names, interleaved from two ranges rather than
	 * sorted, so search for a value instead of relying on its position.
	 */
	public static int string2131820639 = 2131820639;
	public static int string2131820852 = 2131820852;
	public static int string2131820640 = 2131820640;
	public static int string2131820854 = 2131820854;
	public static int string2131820642 = 2131820642;
	public static int string2131820855 = 2131820855;
	public static int string2131820643 = 2131820643;
	public static int string2131820857 = 2131820857;
	public static int string2131820644 = 2131820644;
	public static int string2131820859 = 2131820859;
	public static int string2131820645 = 2131820645;
	public static int string2131820864 = 2131820864;
	public static int string2131820646 = 2131820646;
	public static int string2131820865 = 2131820865;
	public static int string2131820647 = 2131820647;
	public static int string2131820866 = 2131820866;
	/**
	 * SyncReminderReceiver reads this literal id as the reminder notification's content text; it
	 * sits among the numbered fields but has a name.
	 */
	public static int notificationText = 2131820648;
	public static int string2131820871 = 2131820871;
	public static int string2131820649 = 2131820649;
	public static int string2131820883 = 2131820883;
	public static int string2131820650 = 2131820650;
	public static int string2131820884 = 2131820884;
	public static int string2131820651 = 2131820651;
	public static int string2131820885 = 2131820885;
	public static int string2131820652 = 2131820652;
	public static int string2131820886 = 2131820886;
	public static int string2131820654 = 2131820654;
	public static int string2131820887 = 2131820887;
	public static int string2131820656 = 2131820656;
	public static int string2131820888 = 2131820888;
	public static int string2131820657 = 2131820657;
	public static int string2131820889 = 2131820889;
	public static int string2131820661 = 2131820661;
	public static int string2131820890 = 2131820890;
	public static int string2131820663 = 2131820663;
	public static int string2131820665 = 2131820665;
	public static int string2131820666 = 2131820666;
	public static int string2131820672 = 2131820672;
	public static int string2131820673 = 2131820673;
	public static int string2131820675 = 2131820675;
	public static int string2131820676 = 2131820676;
	public static int string2131820679 = 2131820679;
	public static int string2131820680 = 2131820680;
	/**
	 * The lower range starts here, still alternating with higher values.
	 */
	public static int string2131820571 = 2131820571;
	public static int string2131820684 = 2131820684;
	public static int string2131820573 = 2131820573;
	public static int string2131820685 = 2131820685;
	public static int string2131820575 = 2131820575;
	public static int string2131820686 = 2131820686;
	public static int string2131820577 = 2131820577;
	public static int string2131820688 = 2131820688;
	public static int string2131820578 = 2131820578;
	public static int string2131820728 = 2131820728;
	public static int string2131820579 = 2131820579;
	public static int string2131820729 = 2131820729;
	public static int string2131820580 = 2131820580;
	public static int string2131820730 = 2131820730;
	public static int string2131820589 = 2131820589;
	public static int string2131820795 = 2131820795;
	public static int string2131820590 = 2131820590;
	public static int string2131820796 = 2131820796;
	public static int string2131820591 = 2131820591;
	public static int string2131820797 = 2131820797;
	public static int string2131820596 = 2131820596;
	public static int string2131820798 = 2131820798;
	public static int string2131820597 = 2131820597;
	public static int string2131820802 = 2131820802;
	public static int string2131820600 = 2131820600;
	public static int string2131820803 = 2131820803;
	public static int string2131820601 = 2131820601;
	/**
	 * Read with Context.getString as the reminder title, and also passed to ToastUtils.showMessage
	 * right after the notification is posted.
	 */
	public static int notificationTitle = 2131820804;
	public static int string2131820602 = 2131820602;
	public static int string2131820808 = 2131820808;
	public static int string2131820623 = 2131820623;
	public static int string2131820814 = 2131820814;
	public static int string2131820624 = 2131820624;
	public static int string2131820831 = 2131820831;
	public static int string2131820625 = 2131820625;
	public static int string2131820835 = 2131820835;
	public static int string2131820626 = 2131820626;
	public static int string2131820837 = 2131820837;
	public static int string2131820628 = 2131820628;
	public static int string2131820839 = 2131820839;
	public static int string2131820629 = 2131820629;
	public static int string2131820840 = 2131820840;
	public static int string2131820631 = 2131820631;
	public static int string2131820841 = 2131820841;
	public static int string2131820632 = 2131820632;
	public static int string2131820842 = 2131820842;
	public static int string2131820634 = 2131820634;
	public static int string2131820844 = 2131820844;
	public static int string2131820637 = 2131820637;
	public static int string2131820849 = 2131820849;
	public static int string2131820638 = 2131820638;
	public static int string2131820850 = 2131820850;

	/**
	 * Named strings, each the R field of its string.
	 */
	public static int MISSION_ACCESS_CAMERA = R.string.MISSION_ACCESS_CAMERA;
	public static int MISSION_STORAGE_DENIED = R.string.MISSION_STORAGE_DENIED;
	public static int USE_ = R.string.USE_;
	public static int accessDeniedMessage = R.string.accessDeniedMessage;
	public static int authErrorMessage = R.string.authErrorMessage;
	public static int backgroundConnectionError = R.string.backgroundConnectionError;
	public static int cancel = R.string.cancel;
	public static int commentRequired = R.string.commentRequired;
	public static int confirmOrderSubtitle = R.string.confirmOrderSubtitle;
	public static int copiedToClipboard = R.string.copiedToClipboard;
	public static int default_map_layer = R.string.default_map_layer;
	public static int durationDays = R.string.durationDays;
	public static int durationDaysHours = R.string.durationDaysHours;
	public static int durationHours = R.string.durationHours;
	public static int durationHoursMinutes = R.string.durationHoursMinutes;
	public static int durationMinutes = R.string.durationMinutes;
	/**
	 * The errors from errorAccessDenied to errorWrongCredentials form one alphabetical block. They
	 * are separate resources from accessDeniedMessage, authErrorMessage and wrongPassword, which
	 * appear elsewhere in the list.
	 */
	public static int errorAccessDenied = R.string.errorAccessDenied;
	public static int errorAuthServerUnavailable = R.string.errorAuthServerUnavailable;
	public static int errorConnectionFailed = R.string.errorConnectionFailed;
	public static int errorEmptyField = R.string.errorEmptyField;
	public static int errorEmptyPassword = R.string.errorEmptyPassword;
	public static int errorGeneric = R.string.errorGeneric;
	public static int errorInvalidResult = R.string.errorInvalidResult;
	public static int errorInvalidService = R.string.errorInvalidService;
	public static int errorInvalidUrl = R.string.errorInvalidUrl;
	public static int errorNoConnection = R.string.errorNoConnection;
	public static int errorRequestFailed = R.string.errorRequestFailed;
	public static int errorRequestInProgress = R.string.errorRequestInProgress;
	public static int errorRequestLimit = R.string.errorRequestLimit;
	public static int errorWrongCredentials = R.string.errorWrongCredentials;
	public static int image_quality_high = R.string.image_quality_high;
	public static int image_quality_low = R.string.image_quality_low;
	public static int image_quality_medium = R.string.image_quality_medium;
	public static int image_quality_original = R.string.image_quality_original;
	public static int introDone = R.string.introDone;
	public static int introSkip = R.string.introSkip;
	public static int labelArrivalTime = R.string.labelArrivalTime;
	public static int labelCode = R.string.labelCode;
	public static int labelCompletionTime = R.string.labelCompletionTime;
	public static int labelName = R.string.labelName;
	public static int labelTitle = R.string.labelTitle;
	public static int labelUnloadDuration = R.string.labelUnloadDuration;
	public static int labelVolume = R.string.labelVolume;
	public static int labelWeight = R.string.labelWeight;
	public static int locationPermissionRationale = R.string.locationPermissionRationale;
	public static int orderUpdateFailed = R.string.orderUpdateFailed;
	public static int pageCounterFormat = R.string.pageCounterFormat;
	public static int rejectOrderSubtitle = R.string.rejectOrderSubtitle;
	public static int rejectReasonHint = R.string.rejectReasonHint;
	public static int rejectReasonsTitle = R.string.rejectReasonsTitle;
	public static int repeat = R.string.repeat;
	/**
	 * There are eleven ringtone_* names, each a separate string, so adding a ringtone needs a new
	 * R.string entry and a field here.
	 */
	public static int ringtone_arpeggio = R.string.ringtone_arpeggio;
	public static int ringtone_chime = R.string.ringtone_chime;
	public static int ringtone_default = R.string.ringtone_default;
	public static int ringtone_echoed_ding = R.string.ringtone_echoed_ding;
	public static int ringtone_gesture = R.string.ringtone_gesture;
	public static int ringtone_gets_in_the_way = R.string.ringtone_gets_in_the_way;
	public static int ringtone_graceful = R.string.ringtone_graceful;
	public static int ringtone_hey_pay_some_attention = R.string.ringtone_hey_pay_some_attention;
	public static int ringtone_just_like_that = R.string.ringtone_just_like_that;
	public static int ringtone_solemn = R.string.ringtone_solemn;
	public static int ringtone_wet = R.string.ringtone_wet;
	public static int sending = R.string.sending;
	public static int signatureRequired = R.string.signatureRequired;
	/**
	 * SyncReminderReceiver reads this as the user-visible name of the sync_service notification
	 * channel that it creates on Android O and later.
	 */
	public static int syncChannelName = R.string.syncChannelName;
	public static int syncNotificationTitle = R.string.syncNotificationTitle;
	/**
	 * unitKilometers and unitMeters are distinct resources from unit_length_si and unit_length_us
	 * below, so changing one set leaves the other as it is.
	 */
	public static int unitKilometers = R.string.unitKilometers;
	public static int unitMeters = R.string.unitMeters;
	public static int unitNotInRadius = R.string.unitNotInRadius;
	public static int unit_length_si = R.string.unit_length_si;
	public static int unit_length_us = R.string.unit_length_us;
	public static int unit_volume_si = R.string.unit_volume_si;
	public static int unit_volume_us = R.string.unit_volume_us;
	public static int unit_weight_si = R.string.unit_weight_si;
	public static int unit_weight_us = R.string.unit_weight_us;
	public static int updateRejectedMessage = R.string.updateRejectedMessage;
	public static int updatesDiscardedMessage = R.string.updatesDiscardedMessage;
	public static int uploadFailedText = R.string.uploadFailedText;
	public static int uploadFailedTitle = R.string.uploadFailedTitle;
	public static int uploadProgress = R.string.uploadProgress;
	public static int uploadTitle = R.string.uploadTitle;
	public static int wrongPassword = R.string.wrongPassword;
}
