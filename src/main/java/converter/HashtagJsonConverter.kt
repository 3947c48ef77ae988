/*
 * Room type converters that turn a list of LikeHashtag into one JSON array string and back. Both
 * directions use the same five keys, so a field added on one side must also be added on the other.
 */
package converter

import androidx.room.TypeConverter
import app.hashtag.like.LikeHashtag
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stores LikeHashGroup.hashtagList as one JSON array text of {id, tagId, hashtag, postCount,
 * updateDate} objects.
 */
class HashtagJsonConverter {
    @TypeConverter
    fun hashtagsToJson(list: List<LikeHashtag>): String? {
        // An empty list gives the text "[]", never null, even though the return type allows null.
        val array = JSONArray()
        for (hashtag in list) {
            array.put(JSONObject().apply {
                put("id", hashtag.id)
                put("tagId", hashtag.tagId)
                put("hashtag", hashtag.hashtag)
                put("postCount", hashtag.postCount)
                put("updateDate", hashtag.updateDate)
            })
        }
        return array.toString()
    }

    /**
     * A null or empty text gives an empty list.
     */
    @TypeConverter
    fun parseHashtags(str: String?): List<LikeHashtag> {
        val result = ArrayList<LikeHashtag>()
        if (str.isNullOrEmpty()) return result
        // Malformed text throws JSONException, and so does any object missing one of the five
        // keys, through the getInt, getString and getLong calls.
        val array = JSONArray(str)
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            result.add(
                LikeHashtag(
                    json.getInt("id"),
                    json.getInt("tagId"),
                    json.getString("hashtag"),
                    json.getLong("postCount"),
                    json.getLong("updateDate")
                )
            )
        }
        return result
    }
}
