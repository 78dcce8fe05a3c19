/*
 * Serializable order model kept from shrinking by @Keep, with two flag constants on separate bits
 * (0x100 and 0x200).
 */
package com.jalberix.ordermanagement.model.order

import android.text.TextUtils
import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Order : Serializable {
    var id: Long = 0
    var n: String? = null
    var u: String? = null
    var r: String? = null
    var f: Long = 0
    var sf: Long = 0
    var s = 0
    var x = 0f
    var y = 0f
    var p: Params? = null
    var st: Long = 0
    var tf: String? = null
    var tt: String? = null
    var trt: String? = null
    var isMissed = false
     /**
      * Reads the stored value unless it is null or empty, then falls back to p.r.r, and finally to
      * an empty string.
      */
     var rp: String? = null
    get() {
        val route = p?.r?.r?:""
        return if (!TextUtils.isEmpty(field)) field else route
    }
    var fileCount: Int? = 0
    var cf: LinkedHashMap<String, String>? = null

    companion object {
        const val FLAG_ORDER_REJECTED = 0x100
        const val FLAG_ORDER_CONFIRMED = 0x200

    }
}
