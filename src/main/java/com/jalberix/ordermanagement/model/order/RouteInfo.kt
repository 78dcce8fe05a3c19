/*
 * Gson model of a route whose JSON keys id, n, uid and f fill these properties.
 */
package com.jalberix.ordermanagement.model.order

import com.google.gson.annotations.SerializedName

class RouteInfo(
    @SerializedName("id")
    var id:Long? = null,
    @SerializedName("n")
    var name:String? = null,
    @SerializedName("uid")
    var uid:Long? = null,
    @SerializedName("f")
    var flags:Long? = null,
)
