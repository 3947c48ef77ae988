/*
 * Zero-argument action that copies a liked group's tags, joined as "#a #b", to the clipboard with
 * a toast.
 */
package app.refresh

import android.content.Context
import app.hashtag.like.LikeHashGroup

class CopyHashGroupAction(
    private val context: Context,
    private val likeGroup: LikeHashGroup
) : () -> Unit {
    override fun invoke() {
        copyToClipboard(context, HashtagManager.joinLikeHashtags(likeGroup.hashtagList))
    }
}
