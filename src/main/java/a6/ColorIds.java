package a6;

/**
 * Each field is named after its own value; change both together.
 */
public final class ColorIds {

	public static int color2130903042 = 2130903042;
	public static int color2130903043 = 2130903043;
	public static int color2130903044 = 2130903044;
	
}
