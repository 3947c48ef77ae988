package app.converter

import app.data.Tag
import org.json.JSONObject as JsonObject

/**
 * The Room converter of a product Tag from JSON text.
 */
class TagConverter(@Suppress("UNUSED_PARAMETER") value: Int) {
    /**
     * Returns null for null or empty input and for JSON without "type". A missing "content"
     * becomes an empty string.
     */
    fun parseTag(s: String?): Tag? {
        if (s == null || s.isEmpty()) return null
        // Malformed text throws JSONException here instead of returning null.
        val json = JsonObject(s)
        if (!json.has("type")) {
            return null
        }
        // A non-numeric "type" makes getInt throw JSONException.
        return Tag(json.getInt("type"), json.optString("content", ""))
    }
}
