/*
 * Reads the session reply into plain fields: a zero error code parses the JSON; otherwise the code
 * or ErrorWithReason is stored as the error. Every key is optional and read only if present, so
 * missing ones keep their defaults: empty strings for the two version fields, 0 for the user ID
 * and group, and null for the rest. The user ID and group come from the id and mu keys of the
 * nested user object.
 */
package com.jalberix.ordermanagement.transport.response;

import android.net.Uri;

import app.json.ApiResponse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SidResponse extends ApiResponse {
    private String eid;
    private String localVersion = "";
    private String wsdkVersion = "";
    private String gatewayIp;
    private long userId;
    private int userGroup = 0;
    private String baseUrl;
    private String gisRenderUrl;

    public SidResponse(String json, int errorCode) {
        super();
        if (errorCode == 0) {
            parseSession(json);
        } else {
            error.code = errorCode;
        }
    }

    private void parseSession(String json) {
        JsonParser parser = new JsonParser();
        // Malformed JSON makes JsonParser throw, and a reply that parses to something other than
        // an object sets nothing.
        JsonElement root = parser.parse(json);
        if (root.isJsonObject()) {
            if (root.getAsJsonObject().has("eid")) {
                eid = root.getAsJsonObject().get("eid").getAsString();
            }
            if (root.getAsJsonObject().has("local_version")) {
                localVersion = root.getAsJsonObject().get("local_version").getAsString();
            }
            if (root.getAsJsonObject().has("wsdk_version")) {
                wsdkVersion = root.getAsJsonObject().get("wsdk_version").getAsString();
            }
            if (root.getAsJsonObject().has("hw_gw_ip")) {
                gatewayIp = root.getAsJsonObject().get("hw_gw_ip").getAsString();
            }
            if (root.getAsJsonObject().has("base_url")) {
                // The base URL is percent-decoded, so %2F becomes /, while gis_render is kept as
                // sent.
                baseUrl = Uri.decode(root.getAsJsonObject().get("base_url").getAsString());
            }
            if (root.getAsJsonObject().has("gis_render")) {
                gisRenderUrl = root.getAsJsonObject().get("gis_render").getAsString();
            }
            if (root.getAsJsonObject().has("user")) {
                JsonObject userObject = root.getAsJsonObject().getAsJsonObject("user");
                if (userObject.has("id")) {
                    userId = userObject.get("id").getAsLong();
                }
                if (userObject.has("mu")) {
                    userGroup = userObject.get("mu").getAsInt();
                }
            }
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGisRenderUrl() {
        return gisRenderUrl;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public String getLocalVersion() {
        return localVersion;
    }

    public String getEid() {
        return eid;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserGroup() {
        return userGroup;
    }

    public String getWsdkVersion() {
        return wsdkVersion;
    }

    public SidResponse(String json, ErrorWithReason errorWithReason) {
        super();
        if (errorWithReason.code == 0) {
            parseSession(json);
        } else {
            error = errorWithReason;
        }
    }
}
