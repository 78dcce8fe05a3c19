package com.jalberix.ordermanagement.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Describes an order attachment: Gson reads name from "n" and url under its own name. isLocal
 * defaults to false and has no setter, so it can be set only by the constructor or by
 * deserialization.
 */
public class OrderAttachment implements Serializable {
    @SerializedName("n")
    private String name;
    private String url;
    private boolean isLocal = false;

    public OrderAttachment() {
    }

    public OrderAttachment(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
