/*
 * Holds one tracked unit from the status reply, together with the driver and settings data set
 * after parsing. It turns the raw position into a map LatLng and a course, and the icon path into
 * a sized icon URL.
 */
package com.jalberix.ordermanagement.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * The unit of the status reply ("un"). Gson fills nm, uri, pos and prp; the driver, settings and
 * credential fields are copied in by UnitResponse.
 */
public class UnitEntity implements Serializable {
    /**
     * Field names must match the reply's keys, because Gson maps JSON keys to fields by name;
     * renaming one of these drops its value.
     */
    private String nm;
    private String uri;
    private Position pos;
    private Properties prp;
    /**
     * These keys are not in the reply, so they stay null, 0 or false until their setters run.
     */
    private String driverName;
    private long resourceId;
    private long driverId;
    private List<String> visibleFields;
    private List<String> customFields;
    private List<String> rejectReasons;
    private boolean isSignatureNeeded;
    private String unitId;
    private String unitPassword;

    public String getNm() {
        return nm;
    }

    /**
     * The icon path with its query, sized to px pixels; the caller prefixes the server and
     * appends the session.
     */
    public String getUrl(int px) {
        // The path already carries a query, so the size is joined with &; a path ending in ?id=7
        // with px 48 gives ?id=7&size=48.
        return uri + "&size=" + px;
    }

    /**
     * Null when the reply had no position or it was cleared.
     */
    public LatLng getPos() {
        // x and y are boxed Doubles, so a missing coordinate stays null instead of 0, which would
        // place the unit at 0,0.
        if (pos == null || pos.x == null || pos.y == null) {
            return null;
        }
        // LatLng takes the latitude first, hence y before x.
        return new LatLng(pos.y, pos.x);
    }

    public float getCourse() {
        return pos == null ? 0 : pos.c;
    }

    public Properties getPrp() {
        return prp;
    }

    public void setPosition(Position position) {
        this.pos = position;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public List<String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<String> customFields) {
        this.customFields = customFields;
    }

    public List<String> getVisibleFields() {
        return visibleFields;
    }

    public void setVisibleFields(List<String> visibleFields) {
        this.visibleFields = visibleFields;
    }

    public List<String> getRejectReasons() {
        return rejectReasons;
    }

    public void setRejectReasons(List<String> rejectReasons) {
        this.rejectReasons = rejectReasons;
    }

    public boolean getIsSignatureNeeded() {
        return isSignatureNeeded;
    }

    public void setIsSignatureNeeded(boolean isSignatureNeeded) {
        this.isSignatureNeeded = isSignatureNeeded;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitPassword() {
        return unitPassword;
    }

    public void setUnitPassword(String unitPassword) {
        this.unitPassword = unitPassword;
    }

    /**
     * A position: x is the longitude and y the latitude, c the course in degrees.
     */
    public static class Position implements Serializable {
        public Double x;
        public Double y;
        /**
         * c is private, yet getCourse can read it, because Java lets an enclosing class reach the
         * private fields of its nested classes.
         */
        private float c;
    }

    /**
     * Icon properties; img_rot 1 turns the unit icon to the course.
     */
    public static class Properties implements Serializable {
        public int img_rot;
    }
}
