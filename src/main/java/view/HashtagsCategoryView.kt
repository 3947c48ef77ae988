package view

import app.hashtag.dao.HashCategory
import app.presenter.async.PresenterView

/**
 * The screen of HashtagsCategoryPresenter: the category list.
 */
interface HashtagsCategoryView : PresenterView {
    /**
     * success separates a failed load from an empty category list.
     */
    fun showCategories(success: Boolean, list: List<HashCategory>)
}
