/*
 * Wraps a driver lookup reply. A zero error code parses the JSON for the driver whose ID was
 * given; any other code is stored as the error and nothing is parsed. Parsing walks item.drvrs,
 * picks the entry keyed by the driver ID as text, and makes sure that entry has an ej object
 * holding an apps array, adding empty ones to the parsed object in place.
 */
package com.jalberix.ordermanagement.transport.response;

import app.json.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses driver data from a response. Ensures required nested structures exist.
 */
public class DriversResponse extends ApiResponse {
    private long driverId;
    private JSONObject driverData;

    /** @param jsonResponse raw JSON string, @param statusCode error code, @param driverId unit's driver ID */
    public DriversResponse(String jsonResponse, int statusCode, long driverId) {
        super();
        this.driverId = driverId;
        if (statusCode == 0) {
            parseDriver(jsonResponse);
        } else {
            error.code = statusCode;
        }
    }

    /** Extracts driver data from item.drvrs. Ensures ej.apps exists. */
    private void parseDriver(String response) {
        try {
            // Parsing needs no "error" key at the root and needs item.drvrs to hold the ID; for
            // example, driverId 42 looks up drvrs["42"]. Otherwise driverData stays null.
            if (!response.isEmpty()) {
                JSONObject root = new JSONObject(response);
                if (!root.has("error") && root.has("item") && root.optJSONObject("item") != null
                        && root.optJSONObject("item").has("drvrs")
                        && root.optJSONObject("item").optJSONObject("drvrs") != null
                        && root.optJSONObject("item").optJSONObject("drvrs").has(String.valueOf(driverId))) {
                    driverData = root.optJSONObject("item").optJSONObject("drvrs").optJSONObject(String.valueOf(driverId));
                    if (!driverData.has("ej")) {
                        driverData.put("ej", new JSONObject());
                    }
                    if (!driverData.optJSONObject("ej").has("apps")) {
                        driverData.optJSONObject("ej").put("apps", new JSONArray());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from malformed JSON, is only printed; the error code
            // stays as the constructor set it.
            e.printStackTrace();
        }
    }

    /** Returns the parsed driver JSON object, or null if not found. */
    public JSONObject getDriverData() {
        return driverData;
    }

    /** @param jsonResponse raw JSON string, @param errorWithReason parsed error info, @param driverId unit's driver ID */
    public DriversResponse(String jsonResponse, ErrorWithReason errorWithReason, long driverId) {
        super();
        this.driverId = driverId;
        if (errorWithReason.code == 0) {
            parseDriver(jsonResponse);
        } else {
            error = errorWithReason;
        }
    }
}
