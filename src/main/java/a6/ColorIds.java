package a6;

import com.jalberix.ordermanagement.R;

/**
 * Each field is named after its own value; change both together.
 */
public final class ColorIds {

	public static int color2130903042 = 2130903042;
	public static int color2130903043 = 2130903043;
	public static int color2130903044 = 2130903044;
	
	/**
	 * Named fields: the intro pages' string arrays, read with getStringArray.
	 */
	public static int introTitles = R.array.introTitles;
	public static int introTexts = R.array.introTexts;
	public static int introImages = R.array.introImages;
}
