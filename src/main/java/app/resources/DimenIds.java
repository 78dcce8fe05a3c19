/*
 * Holds dimension resource ids as public static int fields that are not final, so they are read at
 * run time rather than inlined, any code may reassign them, and they cannot be switch case labels.
 */
package app.resources;

public final class DimenIds {
	/**
	 * dimen1 to dimen9 hold consecutive values 2131165752 through 2131165760, and values keep
	 * rising up to dimen26.
	 */
	public static int dimen1 = 2131165752;

	public static int dimen2 = 2131165753;

	public static int dimen3 = 2131165754;

	public static int dimen4 = 2131165755;

	public static int dimen5 = 2131165756;

	public static int dimen6 = 2131165757;

	public static int dimen7 = 2131165758;

	public static int dimen8 = 2131165759;

	public static int dimen9 = 2131165760;

	public static int dimen10 = 2131165764;

	public static int dimen11 = 2131165765;

	public static int dimen12 = 2131165774;

	public static int dimen13 = 2131165775;

	public static int dimen14 = 2131165777;

	public static int dimen15 = 2131165783;

	public static int dimen16 = 2131165815;

	public static int dimen17 = 2131165816;

	public static int dimen18 = 2131165818;

	public static int dimen19 = 2131165822;

	public static int dimen20 = 2131165823;

	public static int dimen21 = 2131165824;

	/**
	 * dimen22 to dimen26 hold consecutive values 2131165836 through 2131165840.
	 */
	public static int dimen22 = 2131165836;

	public static int dimen23 = 2131165837;

	public static int dimen24 = 2131165838;

	public static int dimen25 = 2131165839;

	public static int dimen26 = 2131165840;

	/**
	 * From dimen27 to dimen46 the odd fields belong to a lower run starting at 2131165296, while
	 * the even ones continue above dimen26 starting with dimen28 = 2131165862, so field order and
	 * value order disagree.
	 */
	public static int dimen27 = 2131165296;

	public static int dimen28 = 2131165862;

	public static int dimen29 = 2131165311;

	public static int dimen30 = 2131165864;

	public static int dimen31 = 2131165315;

	public static int dimen32 = 2131165882;

	public static int dimen33 = 2131165316;

	public static int dimen34 = 2131165893;

	public static int dimen35 = 2131165321;

	public static int dimen36 = 2131165927;

	public static int dimen37 = 2131165336;

	public static int dimen38 = 2131165939;

	public static int dimen39 = 2131165337;

	public static int dimen40 = 2131165951;

	public static int dimen41 = 2131165340;

	public static int dimen42 = 2131165952;

	public static int dimen43 = 2131165342;

	public static int dimen44 = 2131165953;

	public static int dimen45 = 2131165343;

	public static int dimen46 = 2131165954;

	/**
	 * dimen47 continues the lower run at 2131165379 and rises through dimen62 = 2131165751, one
	 * below dimen1.
	 */
	public static int dimen47 = 2131165379;

	public static int dimen48 = 2131165383;

	public static int dimen49 = 2131165399;

	public static int dimen50 = 2131165434;

	public static int dimen51 = 2131165436;

	public static int dimen52 = 2131165438;

	public static int dimen53 = 2131165439;

	public static int dimen54 = 2131165526;

	public static int dimen55 = 2131165654;

	public static int dimen56 = 2131165655;

	public static int dimen57 = 2131165661;

	public static int dimen58 = 2131165735;

	public static int dimen59 = 2131165736;

	public static int dimen60 = 2131165737;

	public static int dimen61 = 2131165743;

	public static int dimen62 = 2131165751;

}
