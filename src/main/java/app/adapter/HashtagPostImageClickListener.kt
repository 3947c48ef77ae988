/*
 * Forwards a tap on a group's post image to the same item callback the content area uses.
 */
package app.adapter

import android.view.View
import app.hashtag.dao.HashGroup

class HashtagPostImageClickListener(
    private val adapter: HashtagsAdapter,
    private val item: HashGroup
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onItemClick(item)
    }
}
