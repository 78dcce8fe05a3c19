/*
 * Asks the server for the attachments of one order. The session id and item id are read from
 * settings when the request runs, not when it is built, so they reflect the settings at that
 * moment.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import api.OrderApiClient;

import a6.AppSettings;

import com.jalberix.ordermanagement.OrderApp;

import app.json.ApiResponse;

public class OrderAttachmentsRequest extends ReloginRequest {

	private final long orderId;

	public OrderAttachmentsRequest(long orderId) {
		this.orderId = orderId;
	}

	@Override
	public ApiResponse login(Context context, OrderApiClient apiClient) {
		AppSettings p = OrderApp.getPreferences(context);
		String token = p.getSessionId();
		long itemId = p.getItemId();

		return apiClient.listAttachments(orderId, itemId, token);
	}
}
