package app.hashtag.update

import app.hashtag.dao.ApiResult
import com.talsato.getinsfollow.hashtag.presenter.HashtagDetailedPresenter
import com.talsato.getinsfollow.hashtag.presenter.HashtagsUpdateCallback

class HashtagResultUpdate(private val host: HashtagDetailedPresenter,private val result: ApiResult,private val refresh: Boolean): Runnable {
    /**
     * Runs the HashtagsUpdateCallback built from `result` and `refresh` through
     * `host.runOnCallback`.
     */
    override fun run() { host.runOnCallback(block = HashtagsUpdateCallback(result,refresh)) }
}
