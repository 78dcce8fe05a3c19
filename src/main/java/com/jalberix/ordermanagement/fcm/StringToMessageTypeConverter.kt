/*
 * Maps short push type codes to MessageType values. No code maps to NEW_MESSAGE, which serves only
 * as the result for a null or unknown code. For example, "crR" gives NEW_ROUTE and "abc" gives
 * NEW_MESSAGE. The lookup map is built once per converter instance.
 */
package com.jalberix.ordermanagement.fcm

import app.order.format.Converter

internal class StringToMessageTypeConverter : Converter<String, MessageType> {
    private val typeByCode: HashMap<String, MessageType> =
        hashMapOf(
            "upR" to MessageType.UPDATE_ROUTE,
            "crR" to MessageType.NEW_ROUTE,
            "delR" to MessageType.CANCEL_ROUTE,
            "updC" to MessageType.UPDATE_CLIENT,
            "attO" to MessageType.ATTACH_FILE,
            "detO" to MessageType.DETACH_FILE,
            "updG" to MessageType.UPDATE_GOODS,
            "vtD" to MessageType.VIOLATION_DELIVERY,
            "utD" to MessageType.VIOLATION_UNLOADING,
            "trk" to MessageType.VIOLATION_ROUTE,
            "skp" to MessageType.MISS_ORDER,
            "stO" to MessageType.MISS_ORDER_STATUS,
            "vis" to MessageType.VISIT_AN_ORDER,
        )

    override fun convert(s: String?): MessageType {
        return if (s == null) {
                MessageType.NEW_MESSAGE
            } else typeByCode[s] ?: MessageType.NEW_MESSAGE
        }
}
