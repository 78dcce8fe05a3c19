/*
 * Holds the server time from a reply: with a zero code the reply's "tm" number is read; otherwise
 * the code or ErrorWithReason becomes the error.
 */
package com.jalberix.ordermanagement.transport.response;

import app.json.ApiResponse;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Parses the "tm" field from a server time JSON response.
 */
public class ServerTimeResponse extends ApiResponse {
    private long serverTime;

    /** @param responseJson raw JSON string, @param statusCode error code */
    public ServerTimeResponse(String responseJson, int statusCode) {
        super();
        if (statusCode == 0) {
            parseServerTime(responseJson);
        } else {
            error.code = statusCode;
        }
    }

    /** Parses the "tm" field from JSON. */
    private void parseServerTime(String json) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(json);
        // A reply that is not an object, or that lacks "tm", leaves serverTime at 0 with no error
        // set, so success does not guarantee a real time. Malformed JSON makes JsonParser throw.
        if (element.isJsonObject() && element.getAsJsonObject().has("tm")) {
            serverTime = element.getAsJsonObject().get("tm").getAsLong();
        }
    }

    /** Returns the server time. */
    public long getServerTime() {
        return serverTime;
    }

    /** @param responseJson raw JSON string, @param errorWithReason parsed error info */
    public ServerTimeResponse(String responseJson, ErrorWithReason errorWithReason) {
        super();
        if (errorWithReason.code == 0) {
            parseServerTime(responseJson);
        } else {
            error = errorWithReason;
        }
    }
}
