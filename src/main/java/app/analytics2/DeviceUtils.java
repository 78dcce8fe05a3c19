/*
 * Reads this app's own version code and installer through the PackageManager of the given context.
 */
package app.analytics2;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceUtils {
	/**
	 * The app's version code from its package info, or 0 when the package is not found.
	 */
	public static int getVersionCode(final Context context) {
		try {
			// Flags 0 asks only for the basic package info. The 0 returned on
			// NameNotFoundException cannot be told apart from a real version code of 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The package name of the store that installed the app, or null.
	 */
	public static String getInstaller(final Context context) {
		return context.getPackageManager().getInstallerPackageName(context.getPackageName());
	}

	private DeviceUtils() {
	}
}
