package equivalentinfo

import app.data.EquivalentInfo
import org.json.JSONObject

/**
 * The Room converter of a product's EquivalentInfo from JSON text.
 */
class EquivalentInfoConverter {
    /**
     * Null or empty text, or JSON without both "type" and "quantity", gives null.
     */
    fun fromString(s: String?): EquivalentInfo? {
        if (s.isNullOrEmpty()) return null
        // Malformed text, or a value that cannot be read as an int, throws JSONException.
        val json = JSONObject(s)
        if (!json.has("type") || !json.has("quantity")) return null
        return EquivalentInfo(json.getInt("type"), json.getInt("quantity"))
    }
}
