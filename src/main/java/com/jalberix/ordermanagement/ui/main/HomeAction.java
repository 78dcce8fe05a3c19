/*
 * Serializable action value built through its Builder. Its type is a required OrderAction, and the
 * message, order id and route id are kept in a string-keyed map of extras. setType rejects null,
 * and build rejects a builder whose type was never set.
 */
package com.jalberix.ordermanagement.ui.main;

import app.orders2.OrderAction;

import java.util.Objects;

import java.io.Serializable;
import java.util.HashMap;

public class HomeAction implements Serializable{
    private HashMap<String, Object> extras;
    private OrderAction action;

    private HomeAction(){
        extras = new HashMap<>();
    }

    public OrderAction getType() {
        return action;
    }

    public String getMessage(){
        return (String) extras.get("message");
    }

    public long getOrderId(){
        // Precondition: setOrderId must have been called, because a missing entry is null and
        // unboxing it to long throws.
        return (long) extras.get("order_id");
    }

    public long getRouteId(){
        return (long) extras.get("route_id");
    }

    public static class Builder{
        /**
         * The builder fills one instance directly, so calling build twice returns the same object,
         * and setters called after build still change it.
         */
        private final HomeAction result;

        public Builder(){
            result = new HomeAction();
        }

        public Builder setType(OrderAction action){
            Objects.requireNonNull(action, "Action must be not null");
            result.action = action;
            return this;
        }

        public Builder setMessage(String message){
            result.extras.put("message", message);
            return this;
        }

        public Builder setOrderId(long orderId){
            result.extras.put("order_id", orderId);
            return this;
        }

        public Builder setRouteId(long routeId){
            result.extras.put("route_id", routeId);
            return this;
        }


        public HomeAction build(){
            Objects.requireNonNull(result.action, "You must add action");
            return result;
        }
    }
}
