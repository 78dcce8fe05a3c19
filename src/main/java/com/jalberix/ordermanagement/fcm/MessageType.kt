/*
 * Push message kinds; NEW_MESSAGE is what the converter returns for null or unknown codes.
 */
package com.jalberix.ordermanagement.fcm

enum class MessageType {
    UPDATE_ROUTE, NEW_ROUTE, CANCEL_ROUTE, UPDATE_CLIENT, ATTACH_FILE, DETACH_FILE, UPDATE_GOODS, VIOLATION_DELIVERY,
    VIOLATION_UNLOADING, VIOLATION_ROUTE, MISS_ORDER, MISS_ORDER_STATUS, NEW_MESSAGE,  VISIT_AN_ORDER
}
