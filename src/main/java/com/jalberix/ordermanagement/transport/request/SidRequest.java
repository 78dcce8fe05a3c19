package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import api.OrderApiClient;

import a6.AppSettings;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.transport.task.TransportTask;

import app.json.ApiResponse;

public class SidRequest extends TransportTask {

	@Override
	protected ApiResponse execute(Context context,
	                        OrderApiClient apiClient) {

		AppSettings preferences = OrderApp.getPreferences(context);
		String token = preferences.getToken();

		// Opens a session for the status reply's token. Analytics hear of it only on success.
		ApiResponse response = apiClient.login(token);
		if (response.isSuccessful()) {
			OrderApp.getAnalyticsTracker(context).onSidOpened();
		}
		return response;
	}
}
