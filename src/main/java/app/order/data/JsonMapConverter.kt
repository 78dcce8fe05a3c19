/*
 * Converts a nullable string-to-string LinkedHashMap to and from JSON text with Gson for Room
 * columns. Null passes through as null in both directions.
 */
package app.order.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonMapConverter {
    @TypeConverter
    fun toJson(map: LinkedHashMap<String, String>?) = map?.let { Gson().toJson(map).toString() }

    @TypeConverter
    fun fromJson(text: String?): LinkedHashMap<String, String>? {
        return text?.let { Gson().fromJson<LinkedHashMap<String, String>>(text, MapTypeToken().type) }
    }

    class MapTypeToken : TypeToken<LinkedHashMap<String, String>>()
}
