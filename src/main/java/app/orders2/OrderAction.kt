/*
 * Lists four actions for an order: show info, route, cancel-route dialog or chat.
 */
package app.orders2

enum class OrderAction {
    SHOW_ORDER_INFO,
    SHOW_ROUTE,
    SHOW_CANCEL_ROUTE_DIALOG,
    SHOW_CHAT;
}
