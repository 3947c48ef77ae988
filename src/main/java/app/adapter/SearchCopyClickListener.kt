/*
 * Forwards a tap on a search result's copy icon to the search listener's copy callback.
 */
package app.adapter

import android.view.View
import app.hashtag.like.LikeHashGroup

class SearchCopyClickListener(
    private val adapter: SearchHashtagsAdapter,
    private val item: LikeHashGroup
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onCopyClick(item)
    }
}
