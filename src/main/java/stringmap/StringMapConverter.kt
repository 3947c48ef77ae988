package stringmap

import org.json.JSONObject

/**
 * The Room converter of a string map to and from JSON object text.
 */
class StringMapConverter {
    fun fromStringMap(map: Map<String, String>): String? = JSONObject(map).toString()

    /** A null text gives an empty map. */
    fun toStringMap(str: String?): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        // A null column reads back as an empty, never null, map.
        if (str == null) return result
        val json = JSONObject(str)
        // The LinkedHashMap keeps the order that keys() yields.
        json.keys().forEach { result[it] = json.getString(it) }
        return result
    }
}
