package app.data

import org.json.JSONArray

/**
 * The Room converter of a list of longs to and from JSON text. (R8 had merged dex-loader code
 * into this class; that part is not kept.)
 */
class DexPathCompat(@Suppress("UNUSED_PARAMETER") version: Int) {
  fun fromIntList(list: List<Long>): String = JSONArray(list).toString()

  /**
   * "[]" gives an empty list; a non-numeric element makes getLong throw JSONException.
   */
  fun parseLongList(jsonString: String?): List<Long> {
    val array = JSONArray(jsonString ?: "[]")
    return (0 until array.length()).map { array.getLong(it) }
  }
}
