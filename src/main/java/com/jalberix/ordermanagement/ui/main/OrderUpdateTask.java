/*
 * Command that, when run, passes the stored order and route ids to HomeActivity's showOrderInfo.
 */
package com.jalberix.ordermanagement.ui.main;

class OrderUpdateTask extends HomeTask {

    private final long orderId;
    private final long routeId;

    OrderUpdateTask(HomeActivity activity, long orderId, long routeId) {
        super(activity);
        this.orderId = orderId;
        this.routeId = routeId;
    }

    @Override
    public void run() {
        activity.showOrderInfo(orderId, routeId);
    }
}
