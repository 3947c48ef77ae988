package view

import app.hashtag.dao.HashCategory
import app.presenter.async.ForgetPasswordView

/**
 * The screen of HashtagsCategoryPresenter: the category list.
 */
interface HashtagsCategoryView : ForgetPasswordView {
    fun showCategories(success: Boolean, list: List<HashCategory>)
}
