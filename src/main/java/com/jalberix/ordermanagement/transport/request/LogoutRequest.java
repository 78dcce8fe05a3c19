package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import api.OrderApiClient;

import com.jalberix.ordermanagement.transport.task.TransportTask;

import app.json.ApiResponse;

public class LogoutRequest extends TransportTask {
	
	private final String password;
	private final String login;

	public LogoutRequest(String login, String password) {
		this.password = password;
		this.login = login;
	}

	@Override
	protected ApiResponse execute(Context context,
	                        OrderApiClient apiClient) {
		// The result is returned whether or not the token deletion succeeded. This class does not
		// act on it.
		ApiResponse response = apiClient.deleteToken(login, password);
		response.isSuccessful();
		return response;
	}
}
