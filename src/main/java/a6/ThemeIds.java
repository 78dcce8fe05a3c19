package a6;

import com.jalberix.ordermanagement.R;

/**
 * The field name repeats its value; keep both the same.
 */
public final class ThemeIds {

	public static int theme2131886398 = 2131886398;
	
	/**
	 * The order detail's dialog theme.
	 */
	public static int alertDialog = R.style.AlertDialogTheme;
}
