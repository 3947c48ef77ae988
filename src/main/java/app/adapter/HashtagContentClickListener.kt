/*
 * Forwards a tap on a hashtag group's content area to the adapter listener's item callback.
 */
package app.adapter

import android.view.View
import app.hashtag.dao.HashGroup

class HashtagContentClickListener(
    private val adapter: HashtagsAdapter,
    private val item: HashGroup
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onItemClick(item)
    }
}
