package app.analytics2;

import android.text.TextUtils;

public final class AppInfoEvent extends FrameEvent {
	/**
	 * Private, so instances come only from sendAppInfo.
	 */
	private AppInfoEvent(EventParams eventParams) {
		super(eventParams);
	}

	@Override
	public final FrameType getEventType() {
		return FrameType.APP_INFO;
	}

	public static void sendAppInfo() {

		String appKey = AppConfig.getInstance().getAppId();
		String appVersion = AppConfig.getInstance().versionName;
		String versionCode = null;
		String versionName = null;

		// A null or empty version name becomes "", so the payload never receives a null
		// versionName.
		if (!TextUtils.isEmpty(appVersion)) {
			versionName = appVersion;
		} else {
			// The version name doesn't exist, fallback
			versionName = "";
		}

		// The version code is sent as its decimal string.
		versionCode = String.valueOf(DeviceUtils.getVersionCode(AppContextProvider.getContext()));

		String installerPackage = DeviceUtils.getInstaller(AppContextProvider.getContext());

		AppInfoPayload appInfoPayload = new AppInfoPayload(appKey, versionName, versionCode, installerPackage);

		AppInfoEvent appInfoEvent = new AppInfoEvent(appInfoPayload);
		// Building and posting happen on the caller's thread with the values read at call time.
		EventBus.getInstance().post(appInfoEvent);
	}
}
