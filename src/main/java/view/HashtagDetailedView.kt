package view

import app.hashtag.dao.HashGroup
import app.presenter.async.PresenterView

/**
 * The screen of HashtagDetailedPresenter: one page of a category's groups.
 */
interface HashtagDetailedView : PresenterView {
    /**
     * Called once per loaded page; isRefresh separates a reload from a following page.
     */
    fun showHashtags(success: Boolean, list: List<HashGroup>, isRefresh: Boolean, noMoreData: Boolean)
}
