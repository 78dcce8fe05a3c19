package com.jalberix.ordermanagement.model.order

import u5.b_2

/**
 * Both properties default to null, so a no-argument instance is possible.
 */
class OrderRoutes(
    @b_2(value = "route")
    var route:RouteInfo? = null,
    @b_2(value = "orders")
    var ordersWithFiles: List<OrderWithFiles>? = null
)
