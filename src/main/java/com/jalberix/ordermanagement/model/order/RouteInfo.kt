package com.jalberix.ordermanagement.model.order

import u5.b_2

/**
 * Every property is nullable with a null default, so an absent value stays null.
 */
class RouteInfo(
    @b_2("id")
    var id:Long? = null,
    @b_2("n")
    var name:String? = null,
    @b_2("uid")
    var uid:Long? = null,
    @b_2("f")
    var flags:Long? = null,
)
