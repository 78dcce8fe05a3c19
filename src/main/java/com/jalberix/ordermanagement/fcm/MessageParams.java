package com.jalberix.ordermanagement.fcm;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Payload keys are "t" for the type and "p" for the nested parameters.
 */
public class MessageParams implements Serializable {
    @SerializedName("t")
    private String type;
    @SerializedName("p")
    private Params params;

    /**
     * This getter and the other params getters read the payload's "p". Their values are boxed and
     * are null when "p", or its "oid", "rid" or "nid", is absent.
     */
    public Long getOrderId() {
        return params == null ? null : params.orderId;
    }

    public String getType() {
        return type;
    }

    public String getNotificationId() {
        return params == null ? null : params.notificationId;
    }

    public Long getRouteId() {
        return params == null ? null : params.routeId;
    }

    private class Params implements Serializable {

        @SerializedName("oid")
        private Long orderId;
        @SerializedName("rid")
        private Long routeId;
        @SerializedName("nid")
        private String notificationId;
    }

}
