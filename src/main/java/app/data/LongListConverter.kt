package app.data

import org.json.JSONArray

/**
 * The Room converter of a list of longs to and from JSON text.
 */
class LongListConverter(@Suppress("UNUSED_PARAMETER") version: Int) {
  fun fromLongList(list: List<Long>): String = JSONArray(list).toString()

  /**
   * "[]" gives an empty list; a non-numeric element makes getLong throw JSONException.
   */
  fun parseLongList(jsonString: String?): List<Long> {
    // A NULL column gives an empty list, as "[]" would.
    if (jsonString == null) return emptyList()
    val array = JSONArray(jsonString)
    // map keeps the element order, so parseLongList(fromLongList(x)) returns x.
    return (0 until array.length()).map { array.getLong(it) }
  }
}
