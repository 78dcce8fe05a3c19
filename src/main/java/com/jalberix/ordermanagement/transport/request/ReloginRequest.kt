/*
 * Wraps a subclass's request in one session-renewal retry: execute hands off to
 * executeWithRelogin, which runs the subclass's login call and, only when it fails with error code
 * 1, logs in again with the stored token. The session fields from that second login are written
 * into preferences and the subclass call runs a second time. The retry sees the new session only
 * because subclasses such as UpdateOrderRequest read the session id from preferences inside login.
 */
package com.jalberix.ordermanagement.transport.request

import android.content.Context
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.transport.response.SidResponse
import com.jalberix.ordermanagement.transport.task.TransportTask
import api.OrderApiClient
import app.json.ApiResponse
import app.util.AccessUtils

abstract class ReloginRequest : TransportTask() {
    @Throws(Exception::class)
    abstract fun login(context: Context, webClient: OrderApiClient): ApiResponse

    override fun execute(context: Context, webClient: OrderApiClient) = executeWithRelogin(context, webClient)

    override fun executeWithRelogin(context: Context, webClient: OrderApiClient): ApiResponse {
        val response = login(context, webClient)
        if (response.isSuccess) {
            return response
        }
        // Code 1: the session is no longer valid, so request a new one and retry once
        if (response.error.code != 1) {
            return response
        }
        // Re-authenticates with the saved token; the result is treated as a SidResponse to read
        // the session fields below.
        val loginResponse = webClient.login(OrderApp.getPreferences(context).token) as SidResponse
        if (loginResponse.isSuccess) {
            OrderApp.getPreferences(context).userGroup = loginResponse.userGroup
            OrderApp.getPreferences(context).sessionId = loginResponse.eid
            OrderApp.getPreferences(context).userId = loginResponse.userId
            OrderApp.getPreferences(context).trackerHost = loginResponse.gatewayIp
            OrderApp.getPreferences(context).gisRenderUrl = loginResponse.gisRenderUrl
            OrderApp.getPreferences(context).localVersion = loginResponse.localVersion
            OrderApp.getPreferences(context).wsdkVersion = loginResponse.wsdkVersion

            // When the driver typed the server's address, or the server sends a blank value, the
            // stored address stays as it was.
            if(!AccessUtils.isRestricted() && !loginResponse.baseUrl.isNullOrBlank()) {
                OrderApp.getPreferences(context).serverUrl = loginResponse.baseUrl
            }

            // The second attempt's result is returned as is, so a second code 1 causes no further
            // retry.
            return login(context, webClient)
        }
        // When re-login fails, the caller gets the original code 1 error, not the re-login error.
        return response
    }
}
