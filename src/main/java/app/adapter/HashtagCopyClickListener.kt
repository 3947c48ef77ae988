/*
 * Forwards a tap on a hashtag group's copy icon to the adapter listener's copy callback.
 */
package app.adapter

import android.view.View
import app.hashtag.dao.HashGroup

class HashtagCopyClickListener(
    private val adapter: HashtagsAdapter,
    private val item: HashGroup
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onCopyClick(item)
    }
}
