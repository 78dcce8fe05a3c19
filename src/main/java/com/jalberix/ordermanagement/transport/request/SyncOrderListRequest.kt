/*
 * Declares an order-list request that adds nothing to OrderListRequest.
 */
package com.jalberix.ordermanagement.transport.request

import com.jalberix.ordermanagement.ui.main.HomeAction

class SyncOrderListRequest(callback: HomeAction?) : OrderListRequest(callback)
