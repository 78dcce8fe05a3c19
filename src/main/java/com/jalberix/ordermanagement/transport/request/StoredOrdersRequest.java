/*
 * Builds an orders response only from the local store: orders grouped by route, prepared by the
 * store, with the store's orders timestamp and the given action. No network call is made, so
 * fromCache runs the same execute with a null client and gets the same result.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import api.OrderApiClient;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.response.StoredOrdersResponse;
import com.jalberix.ordermanagement.transport.task.TransportTask;
import com.jalberix.ordermanagement.ui.main.HomeAction;

import app.order.data.MessageStore;

import java.util.List;
import java.util.Map;

import app.json.ApiResponse;
import remote.CachedRequest;

public class StoredOrdersRequest extends TransportTask implements CachedRequest {

	private final HomeAction action;

	public StoredOrdersRequest(HomeAction action) {
		this.action = action;
	}

	@Override
	protected ApiResponse execute(Context context,
	                        OrderApiClient apiClient) {

		MessageStore store = MessageStore.getInstance(context.getApplicationContext());
		Map<Long, List<Order>> ordersByRoute = store.getOrdersByRoute();
		// prepareOrders runs on the map before the map is put into the response.
		store.prepareOrders(ordersByRoute);
		StoredOrdersResponse response = new StoredOrdersResponse();
		response.setTimestamp(store.getOrdersTimestamp());
		response.setOrdersByRoute(ordersByRoute);
		response.setAction(action);

		return response;
	}

	@Override
	public ApiResponse fromCache(Context context) {
		// execute never uses apiClient, so null works and the cache path matches the normal one.
		return this.execute(context, null);
	}
}
