/*
 * Pairs a StoredOrdersResponse with an OrderFreshness value. Both are set by the caller and stay
 * null until then, and no parsing or error handling happens here.
 */
package com.jalberix.ordermanagement.transport.response;

import app.json.ApiResponse;

import listener.OrderFreshness;

public class StrategyOrdersResponse extends ApiResponse {
    private StoredOrdersResponse storedOrders;
    private OrderFreshness strategy;

    public StoredOrdersResponse getStoredOrders() {
        return storedOrders;
    }

    public OrderFreshness getStrategy() {
        return strategy;
    }

    public void setStoredOrders(StoredOrdersResponse response) {
        storedOrders = response;
    }

    public void setStrategy(OrderFreshness freshness) {
        strategy = freshness;
    }
}
