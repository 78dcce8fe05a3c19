package a6;

/**
 * Each field is named after its own value; edit name and value together. The list is not sorted:
 * the 2131492939–2131493028 entries precede the lower 2131492892–2131492938 block, so search by
 * value rather than position.
 */
public final class LayoutIds {

	public static int layout2131492939 = 2131492939;
	public static int layout2131492940 = 2131492940;
	public static int layout2131492992 = 2131492992;
	public static int layout2131493013 = 2131493013;
	public static int layout2131493014 = 2131493014;
	public static int layout2131493015 = 2131493015;
	public static int layout2131493016 = 2131493016;
	public static int layout2131493019 = 2131493019;
	public static int layout2131493025 = 2131493025;
	public static int layout2131493028 = 2131493028;
	public static int layout2131492892 = 2131492892;
	public static int layout2131492893 = 2131492893;
	public static int layout2131492894 = 2131492894;
	public static int layout2131492895 = 2131492895;
	public static int layout2131492899 = 2131492899;
	public static int layout2131492916 = 2131492916;
	public static int layout2131492917 = 2131492917;
	public static int layout2131492918 = 2131492918;
	public static int layout2131492919 = 2131492919;
	public static int layout2131492920 = 2131492920;
	public static int layout2131492921 = 2131492921;
	public static int layout2131492922 = 2131492922;
	public static int layout2131492923 = 2131492923;
	public static int layout2131492924 = 2131492924;
	public static int layout2131492925 = 2131492925;
	public static int layout2131492926 = 2131492926;
	public static int layout2131492927 = 2131492927;
	public static int layout2131492928 = 2131492928;
	public static int layout2131492929 = 2131492929;
	public static int layout2131492930 = 2131492930;
	public static int layout2131492931 = 2131492931;
	public static int layout2131492933 = 2131492933;
	public static int layout2131492934 = 2131492934;
	public static int layout2131492935 = 2131492935;
	public static int layout2131492937 = 2131492937;
	public static int layout2131492938 = 2131492938;
	
}
