/*
 * Holds literal ids named by their numbers, plus two attachment dimensions; attachmentSizeEditable
 * reads its own R.dimen entry, so the editable size can differ from attachmentSize.
 */
package a6;

import com.jalberix.ordermanagement.R;

public final class IntegerIds {

	/**
	 * Literal ids equal to the numbers in their names.
	 */
	public static int integer2131165267 = 2131165267;
	public static int integer2131165269 = 2131165269;
	public static int integer2131165270 = 2131165270;
	public static int integer2131165271 = 2131165271;
	public static int integer2131165272 = 2131165272;
	public static int integer2131165729 = 2131165729;
	public static int integer2131165983 = 2131165983;
	public static int integer2131165984 = 2131165984;
	public static int integer2131166014 = 2131166014;
	
	/**
	 * Named fields: dimensions, read with getDimensionPixelSize.
	 */
	public static int attachmentSize = R.dimen.attachmentSize;
	public static int attachmentSizeEditable = R.dimen.attachmentSizeEditable;
}
