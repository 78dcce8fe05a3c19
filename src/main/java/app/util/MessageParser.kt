/*
 * Turns the JSON text of a push payload into MessageParams with one shared Gson instance;
 * malformed text is logged and gives null instead of throwing.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.jalberix.ordermanagement.fcm.MessageParams

object MessageParser {
    private val gson = Gson()

    /**
     * The push payload value as MessageParams; null when it is not such JSON.
     */
    @JvmStatic
    fun parseMessageParams(json: String): MessageParams? =
        try {
            gson.fromJson(json, MessageParams::class.java)
        } catch (e: JsonSyntaxException) {
            // Only syntax errors are caught here, so the caller just has to skip a null result.
            Logger.logError("Unreadable push payload", e)
            null
        }
}
