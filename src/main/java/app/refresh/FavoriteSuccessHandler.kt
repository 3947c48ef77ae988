/*
 * Boolean result callback: on true it shows the favorites tip toast with GetinsFollow's context,
 * then records the group as favorited or not via updateFavorite; a false result does nothing.
 */
package app.refresh

import android.widget.Toast
import app.hashtag.like.LikeHashGroup
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.R

class FavoriteSuccessHandler(
    private val manager: HashtagManager,
    private val likeGroup: LikeHashGroup,
    private val isFavorite: Boolean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            Toast.makeText(
                GetinsFollow.context,
                R.string.favorites_success_tip,
                Toast.LENGTH_SHORT
            ).show()
            manager.updateFavorite(likeGroup.groupId, isFavorite)
        }
    }
}
