package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import api.OrderApiClient;

import a6.AppSettings;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.transport.response.StoredOrdersResponse;
import com.jalberix.ordermanagement.transport.response.StrategyOrdersResponse;
import com.jalberix.ordermanagement.transport.task.TransportTask;

import listener.OrderFreshness;

import app.json.ApiResponse;
import remote.CachedRequest;

public class StrategyOrdersRequest extends TransportTask implements CachedRequest {

	@Override
	public ApiResponse fromCache(Context context) {
		StrategyOrdersResponse response = new StrategyOrdersResponse();
		// The cache path always reports FRESH, whatever the real age of the stored orders.
		response.setStrategy(OrderFreshness.FRESH);

		StoredOrdersRequest storedOrdersRequest = new StoredOrdersRequest(null);
		response.setStoredOrders((StoredOrdersResponse) storedOrdersRequest.execute(context, null));
		// this works without network connection because orders are already in the store
		return response;
	}

	@Override
	protected ApiResponse execute(Context context,
	                        OrderApiClient apiClient) {
		AppSettings preferences = OrderApp.getPreferences(context);
		long lastUpdate = preferences.getOrdersUpdateTime();
		// Math.abs makes an update time in the future count the same as one in the past.
		long timeDiffInSeconds = Math.abs(System.currentTimeMillis() - lastUpdate) / 1000;

		StrategyOrdersResponse response = new StrategyOrdersResponse();

		// Up to 5 hours is FRESH, up to 20 hours MEDIUM, anything older (or never) OLD.
		if (timeDiffInSeconds < 18000L) {
			response.setStrategy(OrderFreshness.FRESH);

			StoredOrdersRequest storedOrdersRequest = new StoredOrdersRequest(null);
			response.setStoredOrders((StoredOrdersResponse) storedOrdersRequest.execute(context, apiClient));
		} else if (18000L <= timeDiffInSeconds && timeDiffInSeconds < 72000L) {
			response.setStrategy(OrderFreshness.MEDIUM);

			StoredOrdersRequest storedOrdersRequest = new StoredOrdersRequest(null);
			response.setStoredOrders((StoredOrdersResponse) storedOrdersRequest.execute(context, apiClient));
		} else if (timeDiffInSeconds >= 72000L) {
			// Only this tier returns no stored orders.
			response.setStrategy(OrderFreshness.OLD);
		}

		return response;
	}
}
