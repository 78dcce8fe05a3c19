/*
 * Wraps a reply listing an order's attachments. With a zero error code, or an ErrorWithReason
 * whose code is zero, the JSON array is parsed into OrderAttachment objects with a plain Gson;
 * otherwise the error is stored and the list stays null. Malformed JSON makes Gson throw from the
 * constructor.
 */
package com.jalberix.ordermanagement.transport.response;

import com.jalberix.ordermanagement.model.OrderAttachment;

import app.json.ApiResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class OrderAttachmentResponse extends ApiResponse {
    private List<OrderAttachment> attachments;

    public OrderAttachmentResponse(String json, int errorCode) {
        super();
        if (errorCode == 0) {
            parseAttachments(json);
        } else {
            error.code = errorCode;
        }
    }

    public List<OrderAttachment> getAttachments() {
        return attachments;
    }

    public OrderAttachmentResponse(String json, ErrorWithReason errorWithReason) {
        super();
        if (errorWithReason.code == 0) {
            parseAttachments(json);
        } else {
            error = errorWithReason;
        }
    }

    private void parseAttachments(String json) {
        attachments = new Gson().fromJson(json, new TypeToken<List<OrderAttachment>>() {
        }.getType());
    }
}
