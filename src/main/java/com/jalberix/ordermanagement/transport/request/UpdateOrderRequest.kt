/*
 * Sends a confirm or reject decision for one order; the two factories are the only way to build
 * it, and they fix callMode. login fetches server time with the stored session, builds the order
 * JSON from comment, time and optional position, wraps it in a batch of order/update calls and
 * runs it, with ReloginRequest retrying once on an expired session. For deferred sending,
 * saveForLater marks the order's flag in MessageStore, and convert and convertDefault rebuild an
 * order/update call from a server time supplied later. AccessUtils.hasExtendedApi decides whether
 * the order JSON goes inside params as "ej" or as a second formatted call.
 */
package com.jalberix.ordermanagement.transport.request

import android.content.Context
import android.util.Log
import api.OrderApiClient
import app.json.ApiResponse
import app.json.JsonConverter
import app.order.data.MessageStore
import app.util.AccessUtils
import app.util.OrderFormatter
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.model.UnitEntity
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.transport.response.ServerTimeResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import remote.DeferredRequest

class UpdateOrderRequest private constructor(
        val order: Order,
        private val callMode: String,
        private val comment: String,
        private val position: UnitEntity.Position?
) : ReloginRequest(), DeferredRequest, JsonConverter {
    companion object {
        @JvmStatic
        fun confirm(order: Order, comment: String, position: UnitEntity.Position?) =
                UpdateOrderRequest(order, "confirm", comment, position)

        @JvmStatic
        fun reject(order: Order, comment: String, position: UnitEntity.Position?) =
                UpdateOrderRequest(order, "reject", comment, position)
    }

    override fun login(context: Context, webClient: OrderApiClient): ApiResponse {
        val sessionId = OrderApp.getPreferences(context).sessionId
        val itemId = OrderApp.getPreferences(context).itemId
        // The "tm" value comes from the server's clock, not the device's, so this call must
        // succeed before anything is sent.
        val response: ServerTimeResponse = webClient.getServerTime(sessionId)
        if (response.isSuccess) {
            val orderJson = buildOrderJson(comment, position, response.serverTime)
            return try {
                val batch = buildBatch(context, itemId, orderJson).toString()
                webClient.runBatch(batch, sessionId)
            } catch (ignore: JSONException) {
                // A JSON build failure becomes code -3, which ReloginRequest does not retry
                // because it is not 1.
                ApiResponse(-3)
            }

        }
        // A failed time fetch passes its error on; if that code is 1, ReloginRequest renews the
        // session and calls login again.
        return ApiResponse(response.error)
    }

    /**
     * Returns null instead of throwing when a put fails, so callers pass null on.
     */
    private fun buildOrderJson(comment: String?, position: UnitEntity.Position?, time: Long): JSONObject? {
        var json: JSONObject? = null
        try {
            json = JSONObject()
                    .put("cm", comment)
                    .put("tm", time)
            if (position != null) {
                // Position x is sent as longitude and y as latitude.
                json.put("pos", JSONObject()
                        .put("lon", position.x)
                        .put("lat", position.y))
            }
        } catch (ex: JSONException) {
            Log.e(UpdateOrderRequest::class.java.name, ex.message ?: "")
            json = null
        }
        return json
    }

    private fun buildParams(context: Context, json: JSONObject?): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("callMode", callMode)
        jsonObject.put("itemId", OrderApp.getPreferences(context).itemId)
        jsonObject.put("id", order.id)
        // Without the extended API the order JSON rides inside these params as "ej"; with it,
        // buildBatch sends that data in a separate formatted call instead.
        if (!AccessUtils.hasExtendedApi(OrderApp.getPreferences(context))) {
            jsonObject.put("ej", json)
        }
        return jsonObject
    }

    /**
     * With the extended API the batch holds two order/update calls: these plain params, then the
     * formatted update built from itemId and the order JSON.
     */
    private fun buildBatch(context: Context, itemId: Long, json: JSONObject?): JSONArray {
        val batch = JSONArray().put(JSONObject()
                .put("svc", "order/update")
                .put("params", buildParams(context, json)))
        if (AccessUtils.hasExtendedApi(OrderApp.getPreferences(context))) {
            batch.put(JSONObject()
                    .put("svc", "order/update")
                    .put("params", OrderFormatter.toUpdateJson(order, itemId, json)))
        }
        return batch
    }

    override fun convert(context: Context, response: Any?, isSuccess: Boolean): JSONObject {
        return try {
            // A Long response is read as server time and turned into one order/update call; a
            // successful non-Long response yields an empty object.
            if (isSuccess && response !is Long) {
                JSONObject()
            } else {
                JSONObject()
                        .put("svc", "order/update")
                        .put("params", buildParams(context,
                                buildOrderJson(comment,
                                        position, response as Long)))
            }
        } catch (ignored: JSONException) {
            JSONObject()
        }
    }

    override fun saveForLater(context: Context): ApiResponse {
        // Any mode other than "confirm" is stored as rejected; the factories only produce
        // "confirm" or "reject".
        if (callMode == "confirm") {
            MessageStore.getInstance(context).updateFlags(order.id, Order.FLAG_ORDER_CONFIRMED)
        } else {
            MessageStore.getInstance(context).updateFlags(order.id, Order.FLAG_ORDER_REJECTED)
        }
        return ApiResponse()
    }

    /**
     * Unlike buildBatch, this always uses the OrderFormatter form, whatever hasExtendedApi says; a
     * non-Long time yields an empty object.
     */
    override fun convertDefault(context: Context, serverTime: Any): JSONObject {
        if (serverTime is Long) {
            val orderJson = buildOrderJson(comment, position, serverTime)
            val itemId = OrderApp.getPreferences(context).itemId
            return try {
                JSONObject()
                        .put("svc", "order/update")
                        .put("params", OrderFormatter.toUpdateJson(order, itemId, orderJson))
            } catch (e: JSONException) {
                JSONObject()
            }
        }
        return JSONObject()
    }
}
