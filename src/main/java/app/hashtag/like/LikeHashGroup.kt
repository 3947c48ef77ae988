/*
 * Room entity for one row of like_hash_group, a named hashtag group per account; the default id 0
 * lets the database assign the key.
 */
package app.hashtag.like

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "like_hash_group")
class LikeHashGroup(
    val groupId: Int,
    val groupName: String,
    val type: Int,
    var date: Long,
    val favoriteCount: Long,
    var hashtagList: List<LikeHashtag>,
    var account: String,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
)
