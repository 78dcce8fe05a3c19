package a6;

/**
 * The field name repeats its value; keep both the same.
 */
public final class ThemeIds {

	public static int theme2131886398 = 2131886398;
	
}
