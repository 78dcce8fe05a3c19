/*
 * One process-wide holder, made when the class loads. getInstance always returns that same object,
 * and any caller may overwrite its versionName.
 */
package app.analytics2;

/**
 * The app's key and version as the SDK was given them.
 */
public final class AppConfig {
	private static final AppConfig INSTANCE = new AppConfig();

	/**
	 * Nothing in this fragment of the SDK assigns these fields, so until set they read as null.
	 */
	private String appId;
	public String versionName;

	public static AppConfig getInstance() {
		return INSTANCE;
	}

	public String getAppId() {
		return appId;
	}

	private AppConfig() {
	}
}
