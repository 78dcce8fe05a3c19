package a6;

/**
 * Most fields are named after their own value. notificationText and notificationTitle are the
 * exceptions and sit among the others without following that pattern. Entries are not sorted by
 * value, so find one by its number rather than by where it appears.
 */
public final class StringIds {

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
	 * Read with Context.getString as the offline reminder's body text, so it must identify a
	 * string resource.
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

}
