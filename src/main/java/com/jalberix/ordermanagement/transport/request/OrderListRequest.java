/*
 * Loads the order list through one of two server calls, picked by whether settings select the
 * legacy API. On success it attaches the action, stamps the orders update time, and saves the
 * orders to the store. The cache path only builds a new response of the matching type and does not
 * read the store.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import api.OrderApiClient;

import a6.AppSettings;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.response.OrderListResponse;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.ui.main.HomeAction;

import app.order.data.MessageStore;

import java.util.List;

import app.json.ApiResponse;
import remote.CachedRequest;

import app.util.AccessUtils;

public class OrderListRequest extends ReloginRequest implements CachedRequest {

	private final HomeAction action;

	public OrderListRequest(HomeAction action) {
		this.action = action;
	}

	@Override
	public ApiResponse fromCache(Context context) {
		// The legacy check must match the one in login so the cached response has the same type
		// the network path would return.
		if (AccessUtils.isLegacyApi(OrderApp.getPreferences(context))) {
			return new OrderListResponse();
		} else {
			return new OrderListResponseNewApi();
		}
	}

	@Override
	public ApiResponse login(Context context, OrderApiClient apiClient) {
		AppSettings p = OrderApp.getPreferences(context);
		String login = p.getLogin();
		String password = p.getPassword();
		String token = p.getSessionId();

		// The two branches differ only in the call and the response type; the steps after the call
		// are the same, so keep them in step when changing either one.
		if (AccessUtils.isLegacyApi(p)) {
			OrderListResponse response = apiClient.getOrdersList(context, login, password, token);
			if (response.isSuccessful()) {
				List<Order> orders = response.getOrders();
				// The action is attached, and the store and update time are written, only when the
				// call succeeds; a failed call changes no local state.
				response.setAction(action);
				if (response.isSuccessful()) {
					AppSettings preferences = OrderApp.getPreferences(context);
					// StrategyOrdersRequest compares this time with the current clock to choose
					// FRESH, MEDIUM or OLD, so skipping this write makes the orders look older.
					preferences.setOrdersUpdateTime(System.currentTimeMillis());

					MessageStore store = MessageStore.getInstance(context);
					store.saveOrders(orders);
				}
			}
			return response;
		} else {
			OrderListResponseNewApi response = apiClient.getOrderRoutes(context, login, password, token);
			if (response.isSuccessful()) {
				List<Order> orders = response.getOrders();
				response.setAction(action);
				if (response.isSuccessful()) {
					AppSettings preferences = OrderApp.getPreferences(context);
					preferences.setOrdersUpdateTime(System.currentTimeMillis());

					MessageStore store = MessageStore.getInstance(context);
					store.saveOrders(orders);
				}
			}

			return response;
		}
	}

}
