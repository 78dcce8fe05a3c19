/*
 * Builds a UnitEntity from a unit reply and keeps what UnitRequest needs to cache it. A zero error
 * code parses the JSON into a UnitWrapper and copies the wrapper-level fields onto the unit it
 * holds, so everything is read from getUnit; a non-zero code or ErrorWithReason is stored and
 * nothing is parsed. The raw JSON is kept only when a unit was found, and that is what UnitRequest
 * saves for offline use.
 */
package com.jalberix.ordermanagement.transport.response;

import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.model.UnitWrapper;

import app.json.ApiResponse;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * Parses a unit JSON response. Holds unit entity, auth token, decoded credentials, and raw JSON.
 */
public class UnitResponse extends ApiResponse {
    private UnitEntity unit;
    private String token;
    private String rawJson;

    /** @param jsonResponse raw JSON string, @param errorCode error code */
    public UnitResponse(String jsonResponse, int errorCode) {
        super();
        if (errorCode == 0) {
            parseUnit(jsonResponse);
        } else {
            error.code = errorCode;
        }
    }

    /**
     * Parses JSON into a UnitWrapper. Copies driver name, resource ID, visibility,
     * reject reasons, and signature flag to the unit entity. Decodes the uh field for credentials.
     */
    private void parseUnit(String json) {
        Gson gson = new Gson();
        UnitWrapper wrapper = gson.fromJson(json, new TypeToken<UnitWrapper>() {}.getType());
        // A null wrapper and a wrapper without a unit both end in error -5 below.
        unit = wrapper != null ? wrapper.getUnit() : null;
        if (unit != null) {
            unit.setDriverName(wrapper.getDriverName());
            unit.setResourceId(wrapper.getResourceId());
            unit.setDriverId(wrapper.getDriverId());
            unit.setVisibleFields(wrapper.getMobileVisibility());
            unit.setCustomFields(wrapper.getCustomFields());
            unit.setRejectReasons(wrapper.getRejectReasons());
            unit.setIsSignatureNeeded(wrapper.isAcceptWithSignature());
            token = wrapper.getToken();
            if (wrapper.getUh() != null) {
                // The uh value is passed to AppUtils.xorDecode with the resource ID as text, so
                // the resource ID must already be copied onto the unit before this line.
                String result = AppUtils.xorDecode(wrapper.getUh(), String.valueOf(unit.getResourceId()));
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(result);
                // The decoded text is used only if it is a JSON object holding both uid and psw;
                // otherwise the unit ID and password are left unset and no error is recorded.
                if (element.isJsonObject() && element.getAsJsonObject().has("uid") && element.getAsJsonObject().has("psw")) {
                    JsonObject jsonObject = element.getAsJsonObject();
                    unit.setUnitId(jsonObject.get("uid").getAsString());
                    unit.setUnitPassword(jsonObject.get("psw").getAsString());
                }
            }
            // Set only after a unit was parsed, so getRawJson returns null for every error reply.
            rawJson = json;
        } else {
            error.code = -5;
        }
    }

    /** Returns the raw JSON string. */
    public String getRawJson() {
        return rawJson;
    }

    /** Returns the authentication token. */
    public String getToken() {
        return token;
    }

    /** Returns the unit entity with all copied fields. */
    public UnitEntity getUnit() {
        return unit;
    }

    /** @param jsonResponse raw JSON string, @param errorWithReason parsed error info */
    public UnitResponse(String jsonResponse, ErrorWithReason errorWithReason) {
        super();
        if (errorWithReason.code == 0) {
            parseUnit(jsonResponse);
        } else {
            error = errorWithReason;
        }
    }
}
