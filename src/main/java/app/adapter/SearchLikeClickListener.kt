/*
 * Reports a like tap on a search result, passing the opposite of the liked state shown at bind.
 */
package app.adapter

import android.view.View
import app.hashtag.like.LikeHashGroup

class SearchLikeClickListener(
    private val adapter: SearchHashtagsAdapter,
    private val liked: Boolean,
    private val item: LikeHashGroup
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onLikeClick(!liked, item)
    }
}
