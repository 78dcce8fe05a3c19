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
		String url = preferences.getServerUrl();

		// Logs in against the stored server url. The local database is refreshed only on success,
		// so a failed login leaves it as it was.
		ApiResponse response = apiClient.login(url);
		if (response.isSuccessful()) {
			OrderApp.getDatabase(context).refresh();
		}
		return response;
	}
}
