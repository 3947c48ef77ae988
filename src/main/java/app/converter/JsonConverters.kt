/*
 * Converts between JSON text and Kotlin values for storage: a JSON object with numeric string keys
 * becomes a Long-to-Long map, and a JSON array of objects becomes a list of LikeHashtag through
 * jsonToHashtag, which reads the same five keys that hashtagToJson writes. The companion works out
 * an expiry time in milliseconds.
 */
package app.converter

import app.hashtag.like.LikeHashtag
import org.json.JSONArray as JsonArray
import org.json.JSONObject as JsonObject

/**
 * Room converters: a map of longs and a list of liked hashtags, as JSON text.
 */
open class JsonConverters(@Suppress("UNUSED_PARAMETER") variant: Int) {

    fun parseLongMap(str: String): Map<Long, Long> {
        val result = mutableMapOf<Long, Long>()
        val json = JsonObject(str)
        // Each key must parse as a Long and each value must read as one, or toLong or getLong
        // throws. An empty string also fails here, because only parseHashtags checks for it.
        json.keys().forEach { result[it.toLong()] = json.getLong(it) }
        return result
    }

    fun parseHashtags(str: String): List<LikeHashtag> {
        val result = ArrayList<LikeHashtag>()
        if (str.isEmpty()) return result

        val array = JsonArray(str)
        for (i in 0 until array.length()) {
            result.add(jsonToHashtag(array.getJSONObject(i)))
        }
        return result
    }

    fun jsonToHashtag(json: JsonObject): LikeHashtag {
        return LikeHashtag(
            id = json.getInt("id"),
            tagId = json.getInt("tagId"),
            hashtag = json.getString("hashtag"),
            postCount = json.getLong("postCount"),
            updateDate = json.getLong("updateDate")
        )
    }

    fun hashtagToJson(hashtag: LikeHashtag): JsonObject {
        return JsonObject().apply {
            put("id", hashtag.id)
            put("tagId", hashtag.tagId)
            put("hashtag", hashtag.hashtag)
            put("postCount", hashtag.postCount)
            put("updateDate", hashtag.updateDate)
        }
    }

    companion object {
        @JvmStatic
        fun resolveExpiry(timeProvider: StringListConverter, ttlSeconds: Long, data: JsonObject): Long {
            // A present expires_at wins even when it is not a number, and optLong then yields 0.
            // Otherwise the expiry is now plus the TTL: 60 seconds gives now + 60000 ms.
            return if (data.has("expires_at")) {
                data.optLong("expires_at", 0L)
            } else {
                timeProvider.run { ttlSeconds * 1000 + System.currentTimeMillis() }
            }
        }
    }
}
