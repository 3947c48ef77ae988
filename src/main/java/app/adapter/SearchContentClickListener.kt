/*
 * Forwards a tap on a search result's content area to the search listener's item callback.
 */
package app.adapter

import android.view.View
import app.hashtag.like.LikeHashGroup

class SearchContentClickListener(
    private val adapter: SearchHashtagsAdapter,
    private val item: LikeHashGroup
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onItemClick(item)
    }
}
