/*
 * Keeps this device's FCM token in step with the "apps" array of the driver record on the server.
 * execute fetches the record with searchItem and reads the array at ej.ej.apps. It removes entries
 * by their uid and may add one for the current token, then writes the whole record back through
 * updateDriver. Replace mode strips both the current and the saved token. Normal mode adds or
 * removes the current token to match the notification setting, and after a successful update
 * stores it as the saved push token.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;
import android.text.TextUtils;

import api.OrderApiClient;

import a6.AppSettings;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.fcm.MessagingService;
import com.jalberix.ordermanagement.transport.response.DriversResponse;
import com.jalberix.ordermanagement.transport.task.TransportTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.ApiResponse;

import app.util.Logger;

public class DriverPushesRequest extends TransportTask {

	private final long driverId;
	private final boolean replace;
	private final long itemId;
	private final String sessionId;

	public DriverPushesRequest(AppSettings preferences) {
		// The one-argument form runs in normal (sync) mode, not replace mode.
		this(false, preferences);
	}

	/**
	 * Driver, item and session are captured when the request is built, while the FCM setting is read
	 * when it runs. Replace mode only removes tokens and never adds one.
	 */
	public DriverPushesRequest(boolean replace, AppSettings preferences) {
		this.replace = replace;
		driverId = preferences.getDriverId();
		itemId = preferences.getItemId();
		sessionId = preferences.getSessionId();
	}

	@Override
	protected ApiResponse execute(Context context,
	                        OrderApiClient apiClient) {
		AppSettings preferences = OrderApp.getPreferences(context);
		boolean fcmEnabled = preferences.isNotificationEnabled();

		// The search response is returned on every path, never the update response, so callers
		// learn only whether the lookup worked.
		DriversResponse response = apiClient.searchItem(itemId, driverId, sessionId);
		JSONObject ej = response.getDriverData();
		if (!response.isSuccessful() || ej == null) {
			Logger.info("getDriver__ Error code = " + response.getErrorCode());
		} else {
			String savedToken = preferences.getPushToken();
			String fcmToken = MessagingService.Companion.getToken(context);
			JSONArray apps = getAppsArray(ej);

			// Replace mode ignores fcmEnabled and does not change the saved push token, even after
			// a successful update.
			if (replace) {
				if (apps != null) {
					apps = removeFcmToken(apps, fcmToken);
					if (!TextUtils.isEmpty(savedToken)) {
						apps = removeFcmToken(apps, savedToken);
					}
					updateDriver(apiClient, driverId, itemId, sessionId, ej, apps);
				}
			} else {
				// With no apps array nothing is written. When fcm is enabled and apps is null,
				// control falls past the next check and likewise does nothing.
				if (apps == null && !fcmEnabled) {
					return response;
				}

				if (apps != null) {
					boolean tokenAlreadyAdded = hasFcmToken(apps, fcmToken);

					// Enabled with the token present, or disabled with it absent, is already the
					// wanted state. Enabled and absent adds the token; disabled and present
					// removes it.
					if ((fcmEnabled && tokenAlreadyAdded) || (!fcmEnabled && !tokenAlreadyAdded)) {
						return response;
					}

					if (!fcmEnabled && tokenAlreadyAdded) {
						apps = removeFcmToken(apps, fcmToken);
					}

					// The previously saved token is removed in both cases that reach here, so a
					// token that has changed does not leave its old entry behind.
					if (!TextUtils.isEmpty(savedToken)) {
						apps = removeFcmToken(apps, savedToken);
					}

					if (fcmEnabled && !tokenAlreadyAdded) {
						apps = addFcmToken(apps, fcmToken);
					}

					// The saved token becomes fcmToken only on success. On failure the old saved
					// token stays, and the next run tries to remove it again.
					ApiResponse update = updateDriver(apiClient, driverId, itemId, sessionId, ej, apps);
					if (update.isSuccessful()) {
						preferences.setPushToken(fcmToken);
					} else {
						Logger.info("updateDriver__ Error code = " + update.getErrorCode());
					}
				}
			}
		}
		return response;
	}

	/**
	 * A linear scan on the "uid" key; entries without uid never match. A JSONException ends the
	 * scan, is logged, and gives false.
	 */
	private boolean hasFcmToken(JSONArray apps, String deviceId) {
		try {
			for (int i = 0; i < apps.length(); i++) {
				JSONObject appObject = apps.optJSONObject(i);
				String uid = appObject.has("uid") ? appObject.getString("uid") : null;
				if (uid != null && uid.equals(deviceId))
					return true;
			}
		} catch (JSONException e) {
			Logger.logError("can't remove FCM token from apps", e);
		}

		return false;
	}

	/**
	 * Builds a new array instead of editing the given one. Entries with no "uid" are dropped along
	 * with the matching one. Example: uids [A, none, B] minus A gives [B]. On JSONException the
	 * original array is returned unchanged.
	 */
	private JSONArray removeFcmToken(JSONArray apps, String deviceId) {

		JSONArray appsNew = apps;

		try {
			appsNew = new JSONArray();
			for (int i = 0; i < apps.length(); i++) {
				JSONObject appObject = apps.optJSONObject(i);
				String uid = appObject.has("uid") ? appObject.getString("uid") : null;
				if (uid != null && !uid.equals(deviceId)) {
					appsNew.put(appObject);
				}
			}
		} catch (JSONException e) {
			Logger.logError("can't remove FCM token from apps", e);
			appsNew = apps;
		}

		return appsNew;
	}

	/**
	 * Appends to the given array in place and returns that same instance. Duplicates are not
	 * checked here; the caller checks first with hasFcmToken.
	 */
	private JSONArray addFcmToken(JSONArray apps, String deviceId) {
		try {
			JSONObject newAppObject = new JSONObject()
					.put("appId", "com.example.ordertracker")
					.put("appType", "logistics")
					.put("type", "fcm")
					.put("uid", deviceId);

			apps.put(newAppObject);
		} catch (JSONException e) {
			Logger.logError("can't add FCM token to apps", e);
		}

		return apps;
	}

	/**
	 * Returns null when the record has no "ej" key or the inner object has no "apps"; callers
	 * treat null as nothing to edit.
	 */
	private JSONArray getAppsArray(JSONObject ej) {
		if (ej.has("ej") && ej.optJSONObject("ej").has("apps")) {
			return ej.optJSONObject("ej").optJSONArray("apps");
		}

		return null;
	}

	private ApiResponse updateDriver(
			OrderApiClient client,
			long driverId,
			long itemId,
			String sessionId,
			JSONObject ej,
			JSONArray apps
	) {
		// Edits the fetched record in place and sends all of it back with callMode "update". A
		// JSONException is printed and gives an ApiResponse built with -3, without calling the
		// server.
		try {
			ej.optJSONObject("ej").put("apps", apps);
			ej.put("itemId", itemId);
			ej.put("id", driverId);
			ej.put("callMode", "update");

			return client.updateDriver(ej, sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new ApiResponse(-3);
	}
}
