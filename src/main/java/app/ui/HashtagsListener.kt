/*
 * Each callback gets the row's HashGroup; onLikeClick also carries a like flag.
 */
package app.ui

import app.hashtag.dao.HashGroup

/**
 * Row actions of HashtagsAdapter.
 */
interface HashtagsListener {
    fun onLikeClick(like: Boolean, hashTagGroup: HashGroup)

    fun onItemClick(hashTagGroup: HashGroup)

    fun onCopyClick(hashTagGroup: HashGroup)
}
