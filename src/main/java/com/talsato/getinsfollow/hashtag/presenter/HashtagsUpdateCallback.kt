/*
 * Holds one page result and its refresh flag as a function that, when invoked with the detailed
 * view, shows those hashtags.
 */
package com.talsato.getinsfollow.hashtag.presenter

import app.hashtag.dao.ApiResult
import app.hashtag.dao.HashGroup
import view.HashtagDetailedView

class HashtagsUpdateCallback(
        private val hashtagsResult: ApiResult<List<HashGroup>>,
        private val refresh: Boolean
) : (HashtagDetailedView) -> Unit {

    override fun invoke(view: HashtagDetailedView) {
        val hasNextPage = hashtagsResult.extra
        // The last argument is true only when extra is exactly false, so a null extra counts the
        // same as true.
        view.showHashtags(hashtagsResult.isSuccessful,
                hashtagsResult.data,
                refresh, hasNextPage==false)
    }
}
