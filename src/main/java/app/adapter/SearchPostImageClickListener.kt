/*
 * Sends a tap on a search result's post image to the shared item callback.
 */
package app.adapter

import android.view.View
import app.hashtag.like.LikeHashGroup

class SearchPostImageClickListener(
    private val adapter: SearchHashtagsAdapter,
    private val item: LikeHashGroup
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onItemClick(item)
    }
}
