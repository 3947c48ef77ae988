/*
 * Zero-argument action that copies the given hashtags, joined as "#a #b", to the clipboard.
 */
package app.refresh

import android.content.Context
import app.hashtag.dao.Hashtag

class CopyHashtagsAction(
    private val context: Context,
    private val hashtags: List<Hashtag>
) : () -> Unit {
    override fun invoke() {
        copyToClipboard(context, HashtagManager.joinHashtags(hashtags))
    }
}
