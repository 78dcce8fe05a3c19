/*
 * Reads fields out of a chat message's extra JSON, builds download URLs for chat files, and
 * filters a page of messages fetched from the server against the local store. getMsgId and
 * extractFl both go through parseJson, so empty or malformed extra JSON gives their fallback value
 * instead of an exception. buildFileUrl reads the item, endpoint and session from the app
 * preferences on every call. removeSentMessages changes the caller's list in place.
 */
package app.util

import android.content.Context
import android.text.TextUtils
import app.order.data.MessageStore
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.model.Message
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

/**
 * Chat message helpers (the "ej" extra JSON of a message, file URLs, the server's echo of sent
 * messages) and short user messages.
 */
object MessageUtils {

    /**
     * The "msg_id" of the extra JSON, or "" when there is none, so every message gets a non-null
     * uuid for Message.equals.
     */
    @JvmStatic
    fun getMsgId(ej: String?): String {
        val json = parseJson(ej)
        // The key is checked first because JsonObject.get returns null for a missing key.
        return if (json != null && json.isJsonObject && json.asJsonObject.has("msg_id")) json.asJsonObject.get("msg_id").asString else ""
    }

    /** The "fl" object ({file name: file uuid}) of the extra JSON as JSON text, or null. */
    @JvmStatic
    fun extractFl(ej: String?): String? {
        val json = parseJson(ej)
        return if (json != null && json.isJsonObject && json.asJsonObject.has("fl")) json.asJsonObject.get("fl").toString() else null
    }

    /** Null for empty or malformed text. */
    @JvmStatic
    fun parseJson(json: String?): JsonElement? {
        // Checked before parsing so that null never reaches JsonParser.
        if (TextUtils.isEmpty(json)) {
            return null
        }
        return try {
            JsonParser.parseString(json)
        } catch (e: JsonParseException) {
            null
        }
    }

    /**
     * Download URL of a chat file: the attachment service of OrderFormatter.buildAttachmentUrl
     * with the file's server path. The file name goes last, so the URL tells what kind of file it
     * is (see ChatAttachView).
     */
    @JvmStatic
    fun buildFileUrl(context: Context, name: String, path: String): String {
        return try {
            val preferences = OrderApp.getPreferences(context)
            val params = JSONObject()
                .put("itemId", preferences.itemId)
                .put("path", path)
            // serverEndpoint is a format string whose placeholder takes the API method. The params
            // JSON and the file name are URL-encoded because they contain quotes, braces and
            // slashes, while the session id is appended as it is. A JSONException from put gives
            // an empty URL.
            String.format(preferences.serverEndpoint, "order/get_attachment&params=") + URLEncoder.encode(params.toString(), "UTF-8") +
                "&sid=" + preferences.sessionId + "&name=" + URLEncoder.encode(name, "UTF-8")
        } catch (e: JSONException) {
            ""
        }
    }

    /**
     * Drops from a server page the driver's own messages that were sent from here (up to
     * sentTime, matched by their time, since batch sends carry no msg_id): the store already holds
     * them. The driver's other messages stay.
     */
    @JvmStatic
    fun removeSentMessages(store: MessageStore, messages: MutableList<Message>, sentTime: Long) {
        // An explicit iterator lets items be removed during the walk; removing through the list
        // inside a for loop would throw ConcurrentModificationException on an ArrayList.
        val iterator = messages.iterator()
        while (iterator.hasNext()) {
            val message = iterator.next()
            // All three tests must pass. A message from someone else, or one newer than sentTime,
            // stays in the list even when its time matches a message sent from here.
            if (message.params.fromDriver == 1 && message.time <= sentTime && store.hasSentMessage(message.time)) {
                iterator.remove()
            }
        }
    }
}
