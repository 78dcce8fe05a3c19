/*
 * Declares conversion of objects, with an Android context, into nullable JSON objects.
 */
package app.json

import android.content.Context

import org.json.JSONObject

interface JsonConverter {
    fun convertDefault(context: Context, any: Any): JSONObject?
    fun convert(context: Context, any: Any?, related: Boolean): JSONObject?
}
