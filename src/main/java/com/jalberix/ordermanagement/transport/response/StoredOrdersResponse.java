/*
 * Carries orders grouped in a map under long keys, along with a timestamp and a HomeAction.
 * Nothing is parsed here: every field is set through its setter and starts as null or 0.
 */
package com.jalberix.ordermanagement.transport.response;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.main.HomeAction;

import app.json.ApiResponse;

import java.util.List;
import java.util.Map;

public class StoredOrdersResponse extends ApiResponse {
    private HomeAction action;
    private long timestamp;
    private Map<Long, List<Order>> ordersByRoute;

    public HomeAction getAction() {
        return action;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<Long, List<Order>> getOrdersByRoute() {
        return ordersByRoute;
    }

    public void setAction(HomeAction homeAction) {
        // A null action leaves the earlier one in place, as in OrderListResponse.
        if (homeAction != null) {
            action = homeAction;
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOrdersByRoute(Map<Long, List<Order>> ordersByRoute) {
        this.ordersByRoute = ordersByRoute;
    }
}
