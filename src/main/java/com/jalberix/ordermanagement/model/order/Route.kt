/*
 * A plain Serializable holder of an order's route. @Keep stops code shrinking from renaming the
 * class and its fields, whose names must match the server's keys; absent keys leave 0 or null.
 */
package com.jalberix.ordermanagement.model.order

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The route an order belongs to, as the server sends it in the order's "p.r": id, index of the
 * order in the route (i), mileage (m), time (t), visit time (vt, unix seconds), name (n), the
 * encoded route line (r) and the next delivery time (ndt).
 */
@Keep
class Route : Serializable {
    var id: Long = 0
    var i: Long = 0
    var m: Double = 0.0
    var t: Long = 0
    var vt: Long = 0
    var n: String? = null
    var r: String? = null
    var ndt: Long = 0
}
