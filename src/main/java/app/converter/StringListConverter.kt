package app.converter

import org.json.JSONArray as JsonArray

/**
 * The Room converter of a string list to and from JSON text.
 */
open class StringListConverter(@Suppress("UNUSED_PARAMETER") type: Int) {

    /**
     * 将列表转换为json字符串
     */
    fun toJsonString(list: List<String>): String {
        // parseStringList reads the text back in the same order.
        return JsonArray(list).toString()
    }

    /**
     * 将json字符串转换为列表
     */
    fun parseStringList(str: String): List<String> {
        // Elements are read by index, so order is kept; an empty array yields an empty list.
        val array = JsonArray(str)
        val list = ArrayList<String>()
        for (index in 0 until array.length()) {
            // A non-array input has already thrown JSONException at the constructor.
            list.add(array.getString(index))
        }
        return list
    }
}
