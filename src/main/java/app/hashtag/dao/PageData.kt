/*
 * Holds one page of data, the next page's cursor and a version.
 */
package app.hashtag.dao

data class PageData<T>(
    val data: T,
    val nextCursor: String,
    val version: Int = 0,
)
