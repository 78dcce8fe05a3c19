/*
 * Carries the app key, the version name, the version code as a string, and the installer package.
 * toJson is JsonEvent's empty object.
 */
package app.analytics2;

public final class AppInfoPayload extends JsonEvent {
	public final String appKey;
	public final String versionName;
	public final String versionCode;
	public final String installerPackage;

	public AppInfoPayload(final String appKey, final String versionName, final String versionCode, final String installerPackage) {
		this.appKey = appKey;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.installerPackage = installerPackage;
	}
}
