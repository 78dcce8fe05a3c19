/*
 * Wraps a unit record as Gson reads it: the token from "h", plus uh, the unit, driver data in drv
 * and optional appSettings. The getters flatten the nested objects, so callers never reach into
 * them. The settings getters return null when appSettings is absent, and isAcceptWithSignature
 * treats a missing setting as false.
 */
package com.jalberix.ordermanagement.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UnitWrapper implements Serializable {
    @SerializedName("h")
    private String token;
    private String uh;
    private UnitEntity un;
    private Driver drv;
    private UnitAppSettings appSettings = null;

    public long getDriverId() {
        return drv.id;
    }

    public String getDriverName() {
        return drv.nm;
    }

    public List<String> getMobileVisibility() {
        if (appSettings == null) {
            return null;
        } else {
            return appSettings.mobileVisibility;
        }
    }

    public List<String> getCustomFields() {
        return appSettings == null ? null : appSettings.customFields;
    }

    public List<String> getRejectReasons() {
        if (appSettings == null) {
            return null;
        } else {
            return appSettings.rejectReasons;
        }
    }

    public long getResourceId() {
        return drv.rid;
    }

    public String getToken() {
        return token;
    }

    public String getUh() {
        return uh;
    }

    public UnitEntity getUnit() {
        return un;
    }

    public boolean isAcceptWithSignature() {
        // A missing appSettings and a missing flag inside it both give false, so a null Boolean is
        // never unboxed.
        if (appSettings == null || appSettings.acceptWithSignature == null) {
            return false;
        }

        return appSettings.acceptWithSignature;
    }

    /**
     * A setting absent from the JSON stays null. The outer getters pass these nulls on, except
     * acceptWithSignature, which becomes false.
     */
    private static class UnitAppSettings implements Serializable {
        private Boolean acceptWithSignature = null;
        private List<String> rejectReasons = null;
        private List<String> customFields = null;
        private List<String> mobileVisibility = null;
    }

    /**
     * Backs getDriverName, getDriverId and getResourceId, which read nm, id and rid directly.
     */
    private static class Driver implements Serializable {
        private String nm;
        private long id;
        private long rid;
    }
}
