/*
 * Plain value holding one hashtag with its post count and update time.
 */
package app.hashtag.like

data class LikeHashtag(
    val id: Int,
    val tagId: Int,
    val hashtag: String,
    val postCount: Long,
    val updateDate: Long,
)
