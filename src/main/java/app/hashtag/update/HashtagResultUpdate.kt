/*
 * Wraps a hashtag-group result and its refresh flag as a Runnable for the presenter.
 */
package app.hashtag.update

import app.hashtag.dao.ApiResult
import app.hashtag.dao.HashGroup
import com.talsato.getinsfollow.hashtag.presenter.HashtagDetailedPresenter
import com.talsato.getinsfollow.hashtag.presenter.HashtagsUpdateCallback

class HashtagResultUpdate(private val host: HashtagDetailedPresenter,private val result: ApiResult<List<HashGroup>>,private val refresh: Boolean): Runnable {
    /**
     * Each run builds a new HashtagsUpdateCallback from the same result and flag.
     */
    override fun run() { host.runOnCallback(action = HashtagsUpdateCallback(result,refresh)) }
}
