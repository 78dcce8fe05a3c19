/*
 * Declares an ApiResponse subclass that adds no fields or behaviour.
 */
package com.jalberix.ordermanagement.transport.response;

import app.json.ApiResponse;

public class UpdateOrderBatchResponse extends ApiResponse {
}
