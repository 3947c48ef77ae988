package app.split

import app.hashtag.like.LikeHashtag
import org.json.JSONArray
import org.json.JSONObject

/**
 * Room converters: a map of longs and a list of liked hashtags, as JSON text. (R8 had merged Play
 * Core split-install, Glide and Crashlytics code into this class; that part is not kept.)
 */
open class SplitDexLoader(@Suppress("UNUSED_PARAMETER") variant: Int) {

    /**
     * Each key must be the decimal text of a long, because toLong throws NumberFormatException on
     * any other key.
     */
    fun parseLongMap(str: String): Map<Long, Long> {
        val result = mutableMapOf<Long, Long>()
        val json = JSONObject(str)
        json.keys().forEach { result[it.toLong()] = json.getLong(it) }
        return result
    }

    fun parseHashtags(str: String): List<LikeHashtag> {
        val result = ArrayList<LikeHashtag>()
        // An empty string returns an empty list without being parsed.
        if (str.isEmpty()) return result

        val array = JSONArray(str)
        for (i in 0 until array.length()) {
            result.add(jsonToHashtag(array.getJSONObject(i)))
        }
        return result
    }

    /**
     * id and tagId are narrowed with toInt, so values outside the Int range do not survive the
     * round trip.
     */
    fun jsonToHashtag(json: JSONObject): LikeHashtag {
        return LikeHashtag(
            id = json.getInt("id"),
            tagId = json.getInt("tagId"),
            hashtag = json.getString("hashtag"),
            postCount = json.getLong("postCount"),
            updateDate = json.getLong("updateDate")
        )
    }

    /**
     * Writes the same five keys that jsonToHashtag reads, so the two calls invert each other.
     */
    fun hashtagToJson(hashtag: LikeHashtag): JSONObject {
        return JSONObject().apply {
            put("id", hashtag.id)
            put("tagId", hashtag.tagId)
            put("hashtag", hashtag.hashtag)
            put("postCount", hashtag.postCount)
            put("updateDate", hashtag.updateDate)
        }
    }
}
