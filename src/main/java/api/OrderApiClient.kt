/*
 * Sends driver, order, message and token requests to a remote API over OkHttp and turns each reply
 * into a typed response object carrying an error code. Each public method builds a JSON parameter
 * string and passes it to one of four private transport helpers: GET without sid, GET with sid,
 * multipart POST, or form POST. It then reads the body as a string and runs it through parseError.
 * The failure codes are consistent: JSONException becomes -3 and IOException becomes -2. Every
 * call uses execute(), so it blocks the calling thread. Both base addresses are read from
 * preferences once, when the client is constructed.
 */
package api

import android.content.Context
import android.text.TextUtils
import okhttp3.internal.platform.Platform
import app.json.ApiResponse
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.transport.response.DriversResponse
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.response.MessagesResponse
import com.jalberix.ordermanagement.transport.response.OrderAttachmentResponse
import com.jalberix.ordermanagement.transport.response.OrderListResponse
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi
import com.jalberix.ordermanagement.transport.response.SendMessageResponse
import com.jalberix.ordermanagement.transport.response.ServerTimeResponse
import com.jalberix.ordermanagement.transport.response.SidResponse
import com.jalberix.ordermanagement.transport.response.UnitResponse
import com.google.gson.JsonObject
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class OrderApiClient(context: Context) {

    /**
     * Only getServerTime uses this, and it is joined directly to "avl_evts" with nothing between
     * them.
     */
    private val apiUrl: String = OrderApp.getPreferences(context).getApiUrl()
    private val serverEndpoint: String = OrderApp.getPreferences(context).getServerEndpoint()
    /**
     * Every transport helper shares this single client, so the 30-second connect, write and read
     * limits apply to all calls.
     */
    private val client: OkHttpClient = run {
        val logging = HttpLoggingInterceptor(LogInterceptor())
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.writeTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.build()
    }

    /**
     * Accepts either a top-level JSON array or a JSON object and returns ErrorWithReason(0) when
     * no error is reported. For an array, only the first element is inspected, and only if it is
     * an object; an empty array counts as success. For example, [{"error":4,"reason":"x"}] yields
     * (4, "x"), while {"error":"0"} yields 0. Text that is not JSON throws JSONException, which
     * callers map to -3.
     */
    private fun parseError(response: String): ErrorWithReason {
        val jsonTokener = JSONTokener(response)
        val jsonValue = jsonTokener.nextValue()

        return if (jsonValue is JSONArray) {
            return if (jsonValue.length() > 0 && jsonValue[0] is JSONObject) {
                val json = jsonValue.getJSONObject(0)
                // Comparing the string form means both numeric 0 and the string "0" count as
                // success; a missing reason becomes an empty string.
                if (json.has("error") && json["error"].toString() != "0") {
                    val errCode = json["error"].toString().toInt()
                    val errReason =
                        if (json.has("reason")) json["reason"].toString() else ""
                    ErrorWithReason(errCode, errReason)
                } else
                    ErrorWithReason(0)
            } else
                ErrorWithReason(0)
        } else {
            // Re-parses the raw text rather than reusing jsonValue, so a top-level string or
            // number throws JSONException here.
            val json = JSONObject(response)
            if (json.has("error") && json["error"].toString() != "0") {
                val errCode = json["error"].toString().toInt()
                val errReason =
                    if (json.has("reason")) json["reason"].toString() else ""
                ErrorWithReason(errCode, errReason)
            } else
                ErrorWithReason(0)
        }
    }

    /**
     * Sends a GET request with no sid; getStatus relies on the default resource. serverEndpoint is
     * expected to contain a %s for the resource, and appending with "&" assumes the formatted
     * endpoint already has a query string.
     */
    private fun requestWithParams(params: String, resource: String = "resource/driver_operate"): Response {
        // serverEndpoint is a format string that takes the resource path
        var url = String.format(serverEndpoint, resource)
        url += "&params=" + URLEncoder.encode(params, "UTF-8")
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute()
    }

    /**
     * Same as requestWithParams, except the sid is appended without URL encoding.
     */
    private fun requestWithParamsAndSid(params: String, resource: String, sid: String): Response {
        var url = String.format(serverEndpoint, resource)
        url += "&params=" + URLEncoder.encode(params, "UTF-8")
        url += "&sid=$sid"
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute()
    }

    /**
     * The sid is left out when it is empty. When no files are passed, no body is attached, so the
     * request goes out as a plain GET. Files whose names lack "mwl_om" are renamed with a prefix
     * that includes the current time in seconds. For example, "photo.jpg" at 1234567890123 ms
     * becomes "mwl_om_image_1234567890.photo.jpg".
     */
    private fun postMultipart(params: String, resource: String, sid: String, vararg files: File): Response {
        var url = String.format(serverEndpoint, resource)
        url += "&params=" + URLEncoder.encode(params, "UTF-8")
        url += if (TextUtils.isEmpty(sid)) "" else "&sid=$sid"
        val builder = Request.Builder().url(url)
        if (files.isNotEmpty()) {
            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.MIXED)
            for (imageFile in files) {
                var name = imageFile.name
                if (!name.contains("mwl_om")) name = "mwl_om_image_${System.currentTimeMillis() / 1000}." + name
                val headers = Headers.headersOf("Content-Disposition", String.format("form-data; filename=\"%s\"", name))
                multipartBuilder.addPart(headers, imageFile.asRequestBody("multipart/form-data".toMediaType()))
            }
            builder.post(multipartBuilder.build())
        }
        val request = builder.build()
        return client.newCall(request).execute()
    }

    /**
     * Puts params in a form body rather than the URL, so only the sid travels in the query string,
     * and it is unencoded.
     */
    private fun postWithSid(params: String, resource: String, sid: String): Response {
        val url = String.format(serverEndpoint, resource) + "&sid=$sid"
        val formBody = FormBody.Builder().add("params", params).build()
        val request = Request.Builder().url(url).post(formBody).build()
        return client.newCall(request).execute()
    }

    /**
     * URL-decodes each log line so the encoded params are readable, and keeps the raw text if
     * decoding fails. Any line containing one of the listed substrings is dropped, including body
     * lines that happen to mention "date". The match is case-sensitive, so "Date:" still passes
     * through.
     */
    class LogInterceptor : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            var res = message
            try {
                res = URLDecoder.decode(message, "UTF-8")
            } catch (e: Exception) {
            }
            if (!res.contains("date") &&
                !res.contains("content-type") &&
                !res.contains("cache-control") &&
                !res.contains("OkHttp-") &&
                !res.contains("--> END GET") &&
                !res.contains("<-- END HTTP") &&
                !res.contains("server:")
            ) {
                Platform.get().log(res, Platform.INFO, null)
            }
        }
    }

    /**
     * Uploads a single file through the multipart path; only the error code from the reply is
     * kept.
     */
    fun attachFile(orderId: Long, itemId: Long, imageFile: File, sid: String): ApiResponse {
        return try {
            val params = JSONObject().put("itemId", itemId)
                .put("id", orderId)
                .toString()
            val response = postMultipart(params, "order/attach", sid, imageFile).body!!.string()
            ApiResponse(parseError(response))
        } catch (e: JSONException) {
            ApiResponse(-3)
        } catch (e: IOException) {
            ApiResponse(-2)
        }

    }

    /**
     * The requests string is sent verbatim as the "params" form field. If the server replies with
     * an array, parseError checks only its first element.
     */
    fun runBatch(requests: String, sid: String): ApiResponse {
        return try {
            val response = postWithSid(requests, "core/batch", sid).body!!.string()
            ApiResponse(parseError(response))
        } catch (e: JSONException) {
            ApiResponse(-3)
        } catch (e: IOException) {
            ApiResponse(-2)
        }

    }

    /**
     * flags is the sum 1 + 256 = 257. driverId is not sent to the server; it is only passed into
     * the result.
     */
    fun searchItem(id: Long, driverId: Long, sid: String): DriversResponse {
        return try {
            val params = JSONObject().put("id", id).put("flags", 1 + 256).toString()
            val response = requestWithParamsAndSid(params, "core/search_item", sid).body!!.string()
            DriversResponse(response, parseError(response), driverId)
        } catch (e: JSONException) {
            e.printStackTrace()
            DriversResponse(null, -3, driverId)
        } catch (e: IOException) {
            DriversResponse(null, -2, driverId)
        }

    }

    /**
     * Returns an OrderAttachmentResponse typed as ApiResponse, so callers must cast to reach the
     * parsed attachments.
     */
    fun listAttachments(orderId: Long, itemId: Long, sid: String): ApiResponse {
        return try {
            val params = JSONObject().put("itemId", itemId).put("id", orderId).toString()
            val response = requestWithParamsAndSid(params, "order/list_attachments", sid).body!!.string()
            OrderAttachmentResponse(response, parseError(response))
        } catch (e: JSONException) {
            OrderAttachmentResponse(null, -3)
        } catch (e: IOException) {
            OrderAttachmentResponse(null, -2)
        }

    }

    /**
     * Unlike its siblings, this method also catches any other Exception, such as a
     * NumberFormatException from parseError when "error" is not numeric, and reports it as -2.
     * JSONException is listed first so it still maps to -3.
     */
    fun getOrdersList(context: Context?, phoneNumber: String?, password: String?, sid: String): OrderListResponse {
        return try {
            val params = JSONObject()
                .put("callMode", "orders_list")
                .put("password", password)
                .put("phoneNumber", phoneNumber)
                .toString()
            val response = requestWithParamsAndSid(params, "resource/driver_operate", sid).body!!.string()
            OrderListResponse(response, parseError(response))
        } catch (e: JSONException) {
            OrderListResponse(null, -3)
        } catch (e: IOException) {
            OrderListResponse(null, -2)
        } catch (e: Exception) {
            e.printStackTrace()
            OrderListResponse(null, -2)
        }

    }

    /**
     * Same request shape as getOrdersList, with callMode "order_routes_list". Exceptions other
     * than JSONException and IOException are not caught here and propagate to the caller.
     */
    fun getOrderRoutes(context: Context?, phoneNumber: String?, password: String?, sid: String): OrderListResponseNewApi {
        return try {
            val params = JSONObject()
                .put("callMode", "order_routes_list")
                .put("password", password)
                .put("phoneNumber", phoneNumber)
                .toString()
            val response = requestWithParamsAndSid(params, "resource/driver_operate", sid).body!!.string()
            OrderListResponseNewApi(response, parseError(response))
        } catch (e: JSONException) {
            OrderListResponseNewApi(null, -3)
        } catch (e: IOException) {
            OrderListResponseNewApi(null, -2)
        }

    }

    /**
     * Bypasses the serverEndpoint format, building the URL from apiUrl with the sid as its only
     * query value.
     */
    fun getServerTime(sid: String): ServerTimeResponse {
        return try {
            val url = "${apiUrl}avl_evts?sid=$sid"
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute().body!!.string()
            ServerTimeResponse(response, parseError(response))
        } catch (e: JSONException) {
            ServerTimeResponse(null, -3)
        } catch (e: IOException) {
            ServerTimeResponse(null, -2)
        }
    }

    /**
     * Sends the token with no sid and returns a SidResponse typed as ApiResponse; callers read the
     * new session from it.
     */
    fun login(token: String?): ApiResponse {
        try {
            val params = JSONObject().put("token", token).toString()
            val response = requestWithParams(params, "token/login").body!!.string()
            return SidResponse(response, parseError(response))
        } catch (e: JSONException) {
            return SidResponse(null, -3)
        } catch (e: IOException) {
            return SidResponse(null, -2)
        }
    }

    /**
     * Uses the default driver_operate resource with no sid. A retry sends fl=1; otherwise the
     * request sends fl=4 plus app="logistics". The final catch maps any other exception to -2, the
     * same code as IOException.
     */
    fun getStatus(phoneNumber: String?, password: String?, isRetry: Boolean): UnitResponse {
        try {
            val params = JSONObject()
                .put("callMode", "status")
                .put("password", password)
                .put("phoneNumber", phoneNumber)
            if (isRetry)
                params.put("fl", 1)
            else
                params.put("fl", 4).put("app", "logistics")
            val response = requestWithParams(params.toString()).body!!.string()
            return UnitResponse(response, parseError(response))
        } catch (e: JSONException) {
            return UnitResponse(null, -3)
        } catch (e: IOException) {
            return UnitResponse(null, -2)
        } catch (e: Exception) {
            return UnitResponse(null, -2)
        }
    }

    /**
     * The token is sent under the key "h" in a form POST.
     */
    fun deleteToken(token: String?, sid: String): ApiResponse {
        return try {
            val params =
                JSONObject().put("callMode", "delete").put("h", token).toString()
            val response = postWithSid(params, "token/update", sid).body!!.string()
            ApiResponse(parseError(response))
        } catch (e: JSONException) {
            ApiResponse(-3)
        } catch (e: IOException) {
            ApiResponse(-2)
        }
    }

    /**
     * Requests messages between timeFrom and timeTo.
     */
    fun readMessages(phoneNumber: String?, password: String?, timeFrom: Long, timeTo: Long, sid: String): MessagesResponse {
        return try {
            val params = JSONObject()
                .put("callMode", "read")
                .put("timeFrom", timeFrom)
                .put("timeTo", timeTo)
                .put("password", password)
                .put("phoneNumber", phoneNumber)
                .toString()
            val response = requestWithParamsAndSid(params, "resource/driver_operate", sid).body!!.string()
            MessagesResponse(response, parseError(response))
        } catch (e: JSONException) {
            MessagesResponse(null, -3)
        } catch (e: IOException) {
            MessagesResponse(null, -2)
        }
    }

    /**
     * Uses the same "read" mode as readMessages but sends loadCount instead of timeFrom, asking
     * for a count of messages up to timeTo.
     */
    fun loadMessages(phoneNumber: String?, password: String?, timeTo: Long, loadCount: Int, sid: String): MessagesResponse {
        return try {
            val params = JSONObject()
                .put("callMode", "read")
                .put("timeTo", timeTo)
                .put("loadCount", loadCount)
                .put("password", password)
                .put("phoneNumber", phoneNumber)
                .toString()
            val response = requestWithParamsAndSid(params, "resource/driver_operate", sid).body!!.string()
            MessagesResponse(response, parseError(response))
        } catch (e: JSONException) {
            MessagesResponse(null, -3)
        } catch (e: IOException) {
            MessagesResponse(null, -2)
        }
    }

    /**
     * Builds its params with Gson's JsonObject so extraJson can be embedded as the "ej" object.
     * The JSONException catch can only come from parseError. With no image files, postMultipart
     * sends the request as a GET.
     */
    fun sendMessage(phoneNumber: String?, password: String?, message: String?, timeSend: Long, sid: String, extraJson: JsonObject?, vararg imageFiles: File): SendMessageResponse {
        return try {
            val paramsJsonObj = JsonObject()
            paramsJsonObj.addProperty("callMode", "say")
            paramsJsonObj.addProperty("fl", 1)
            paramsJsonObj.addProperty("message", message)
            paramsJsonObj.addProperty("timeSend", timeSend)
            paramsJsonObj.addProperty("password", password)
            paramsJsonObj.addProperty("phoneNumber", phoneNumber)
            if (extraJson != null) paramsJsonObj.add("ej", extraJson)
            val params = paramsJsonObj.toString()
            val response = postMultipart(params, "resource/driver_operate", sid, *imageFiles).body!!.string()
            SendMessageResponse(response, parseError(response))
        } catch (e: JSONException) {
            SendMessageResponse(null, ErrorWithReason(-3))
        } catch (e: IOException) {
            SendMessageResponse(null, ErrorWithReason(-2))
        }
    }

    /**
     * Only IOException is caught and mapped to -2, so a JSONException from parseError propagates
     * to the caller.
     */
    fun updateDriver(driverParams: JSONObject, sid: String): ApiResponse {
        try {
            val params = driverParams.toString()
            val response = postWithSid(params, "resource/update_driver", sid).body!!.string()
            return ApiResponse(parseError(response))
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ApiResponse(-2)
    }
}
