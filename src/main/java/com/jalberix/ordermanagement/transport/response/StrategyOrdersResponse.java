package com.jalberix.ordermanagement.transport.response;

import app.json.ApiResponse;

import app.listener.StrategyListener;

public class StrategyOrdersResponse extends ApiResponse {
    private StoredOrdersResponse storedOrders;
    private StrategyListener strategy;

    public StoredOrdersResponse getStoredOrders() {
        return storedOrders;
    }

    public StrategyListener getStrategy() {
        return strategy;
    }

    public void setStoredOrders(StoredOrdersResponse response) {
        storedOrders = response;
    }

    public void setStrategy(StrategyListener strategyListener) {
        strategy = strategyListener;
    }
}
