/*
 * Parses a JSON array of OrderRoutes with Gson and exposes the orders inside as one flat list.
 * Each constructor parses only when its code is 0 and otherwise records the error, and parse sets
 * code -4 when Gson yields null. The orders getter walks every route's ordersWithFiles, stamps
 * each order with its file count and route name, and throws if no routes were ever parsed. The
 * custom String adapter keeps an object or array found in a String field as raw JSON text.
 */
package com.jalberix.ordermanagement.transport.response

import app.json.ApiResponse
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.model.order.OrderRoutes
import com.jalberix.ordermanagement.ui.main.HomeAction
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer

class OrderListResponseNewApi : ApiResponse {
    private var orderRoutes: List<OrderRoutes>? = null

    constructor(contentPage: String?, code: Int) {
        if (code == 0) {
            // With code 0 the content must be non-null, or the !! throws NullPointerException.
            parse(contentPage!!)
        } else {
            error.code = code
        }
    }

    constructor(json: String, errorWithReason: ErrorWithReason) {
        if (errorWithReason.code == 0) {
            parse(json)
        } else {
            this.error = errorWithReason
        }
    }

    /**
     * Leaves orderRoutes null, so reading orders throws until something parses.
     */
    constructor() : super()

    /**
     * Assigning null is ignored, so once set the action cannot be cleared.
     */
    var action: HomeAction? = null
            set(value) {
                if (value != null) {
                    field = value
                }
            }

    val orders: List<Order>
        get() {
            return if (orderRoutes != null) {
                // Each read rebuilds the list and writes fileCount and route name onto the same
                // Order objects again.
                val orderRoutes = this.orderRoutes ?: return emptyList()

                mutableListOf<Order>().apply {
                    orderRoutes.forEach {
                        // A route whose ordersWithFiles is null makes the getter throw; entries
                        // with a null order are skipped.
                        it.ordersWithFiles!!.forEach { orderWithFiles ->
                            orderWithFiles.order?.let { order ->
                                // Store the number of files attached to the order
                                order.fileCount = orderWithFiles.files?.size ?: 0

                                // Set route name
                                order.p?.let { params ->
                                    params.r?.let { route ->
                                        route.n = it.route?.name ?: ""
                                    }
                                }

                                add(order)
                            }
                        }
                    }
                }
            } else {
                throw IllegalStateException("You cann't use not initialized field")
            }
        }

    private fun parse(contentPage: String) {
        orderRoutes = GsonBuilder()
                .registerTypeAdapter(String::class.java, JsonDeserializer<String> { json, typeOfT, context ->
                    if (json.isJsonPrimitive) {
                        json.asString
                    } else {
                        json.toString()
                    }
                })
                .create()
                .fromJson<List<OrderRoutes>>(contentPage, object : com.google.gson.reflect.TypeToken<List<OrderRoutes>>() {}.type)

        // A JSON null input parses to null and is reported as code -4.
        if (orderRoutes == null) {
            error.code = -4
        }
    }
}
