/*
 * Records the outcome of sending a message. The long constructor marks it sent with code 0 and the
 * given server time. The other constructor parses the reply's "tm" value when the error code is
 * zero, setting code -3 if that value is missing or not a number, and otherwise stores the given
 * error.
 */
package com.jalberix.ordermanagement.transport.response;

import app.json.ApiResponse;

import org.json.JSONObject;

public class SendMessageResponse extends ApiResponse {
    private String content;
    private long serverTime;
    private boolean sent;

    public SendMessageResponse(long serverTime) {
        super();
        sent = true;
        this.serverTime = serverTime;
        error.code = 0;
    }

    public String getContent() {
        return content;
    }

    public SendMessageResponse(String response, ErrorWithReason errorWithReason) {
        super();
        if (errorWithReason.code == 0) {
            parseServerTime(response);
        } else {
            error = errorWithReason;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    private void parseServerTime(String responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            serverTime = jsonObject.getLong("tm");
        } catch (Exception e) {
            error.code = -3;
        }
    }
}
