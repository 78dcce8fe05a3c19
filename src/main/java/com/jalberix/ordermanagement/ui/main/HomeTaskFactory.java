/*
 * Maps a push message to the HomeTask that shows its order, route or route cancellation. The
 * message type comes from the notification id, and the type picks the task.
 */
package com.jalberix.ordermanagement.ui.main;

import com.jalberix.ordermanagement.fcm.MessageParams;
import com.jalberix.ordermanagement.fcm.MessageType;
import com.jalberix.ordermanagement.fcm.StringToMessageTypeConverter;

/**
 * Factory of tasks to handle
 */

class HomeTaskFactory {

    public static HomeTask create(HomeActivity activity, MessageParams params){
        StringToMessageTypeConverter converter = new StringToMessageTypeConverter();
        MessageType type = converter.convert(params.getNotificationId());

        switch (type){
            case UPDATE_CLIENT:
            case VISIT_AN_ORDER:
            case UPDATE_GOODS:
            case ATTACH_FILE:
            case DETACH_FILE:
            case VIOLATION_DELIVERY:
            case VIOLATION_UNLOADING:
            case MISS_ORDER:
            case MISS_ORDER_STATUS:
                // Order-related types all open the order screen with both ids from the message.
                return new OrderUpdateTask(activity, params.getOrderId(), params.getRouteId());
            case VIOLATION_ROUTE:
            case UPDATE_ROUTE:
            case NEW_ROUTE:
                // A null route id becomes 0 before it is unboxed into the long constructor
                // argument.
                return new RouteTask(activity, params.getRouteId()!= null? params.getRouteId() : 0);
            case CANCEL_ROUTE:
                return new CancelRouteTask(activity,
                        params.getRouteId()!= null? params.getRouteId() : 0, params.getType());
            default:
                // Every other message type gives null, so callers must check the result before
                // running it.
                return null;

        }
    }

}
