/*
 * Deferred command that, when run, has HomeActivity show the cancel-route dialog for the stored
 * route id and reason.
 */
package com.jalberix.ordermanagement.ui.main;

class CancelRouteTask extends HomeTask{

    private final long routeId;
    private final String reason;

    CancelRouteTask(HomeActivity activity, long routeId, String reason) {
        super(activity);
        this.routeId = routeId;
        this.reason = reason;
    }

    @Override
    public void run() {
        activity.showCancelRouteDialog(routeId, reason);
    }
}
