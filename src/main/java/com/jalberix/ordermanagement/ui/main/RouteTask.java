/*
 * Command that, when run, has HomeActivity show the route with the stored id.
 */
package com.jalberix.ordermanagement.ui.main;

class RouteTask extends HomeTask{

    private final long routeId;

    RouteTask(HomeActivity activity, long routeId) {
        super(activity);
        this.routeId = routeId;
    }

    @Override
    public void run() {
        activity.showRoute(routeId);
    }
}
