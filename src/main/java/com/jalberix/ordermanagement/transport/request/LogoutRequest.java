/*
 * Asks the server to delete the given token under the given session and returns the server's
 * response unchanged.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import api.OrderApiClient;

import com.jalberix.ordermanagement.transport.task.TransportTask;

import app.json.ApiResponse;

public class LogoutRequest extends TransportTask {
	
	private final String sessionId;
	private final String token;

	/**
	 * The arguments come token first and session id second.
	 */
	public LogoutRequest(String token, String sessionId) {
		this.sessionId = sessionId;
		this.token = token;
	}

	@Override
	protected ApiResponse execute(Context context,
	                        OrderApiClient apiClient) {
		ApiResponse response = apiClient.deleteToken(token, sessionId);
		response.isSuccessful();
		return response;
	}
}
