/*
 * Exposes R.color ids through static fields, each read once when the class is initialised, so
 * other packages reach the colours through this class.
 */
package app.res;

import com.jalberix.ordermanagement.R;

/**
 * Colour resource ids.
 */
public final class ColorIds {

	public static int background_connected = R.color.background_connected;
	public static int background_disconnected = R.color.background_disconnected;
	public static int route_line = R.color.route_line;
	public static int toolbarOnline = R.color.toolbarOnline;
	public static int toolbarOffline = R.color.toolbarOffline;
	public static int actionButtonTint = R.color.actionButtonTint;
	public static int buttonTextEnabled = R.color.buttonTextEnabled;
	public static int buttonTextDisabled = R.color.buttonTextDisabled;
	public static int cameraButtonTint = R.color.cameraButtonTint;
	public static int photoButtonTint = R.color.photoButtonTint;
	public static int signButtonTint = R.color.signButtonTint;

}
