/*
 * Gson model pairing a route with its orders, read from the JSON keys "route" and "orders".
 */
package com.jalberix.ordermanagement.model.order

import com.google.gson.annotations.SerializedName

class OrderRoutes(
    @SerializedName(value = "route")
    var route:RouteInfo? = null,
    @SerializedName(value = "orders")
    var ordersWithFiles: List<OrderWithFiles>? = null
)
