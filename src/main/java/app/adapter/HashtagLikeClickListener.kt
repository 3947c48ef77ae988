/*
 * Reports a like tap, passing the opposite of the liked state the row showed when bound.
 */
package app.adapter

import android.view.View
import app.hashtag.dao.HashGroup

class HashtagLikeClickListener(
    private val adapter: HashtagsAdapter,
    private val like: Boolean,
    private val item: HashGroup
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onLikeClick(!like, item)
    }
}
