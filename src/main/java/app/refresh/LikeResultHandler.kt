/*
 * Boolean result callback that, on true, records the group's favorite state via updateFavorite
 * without any toast; false does nothing.
 */
package app.refresh

import app.hashtag.like.LikeHashGroup

class LikeResultHandler(
    private val manager: HashtagManager,
    private val likeGroup: LikeHashGroup,
    private val isFavorite: Boolean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            manager.updateFavorite(likeGroup.groupId, isFavorite)
        }
    }
}
