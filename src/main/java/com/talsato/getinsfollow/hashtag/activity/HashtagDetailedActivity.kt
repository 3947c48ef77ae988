/*
 * Shows the hashtags of one category: the category comes from the intent, names the header, and
 * its id is handed to a HashtagDetailedFragment placed in the hashtag_detailed_fragment container.
 */
package com.talsato.getinsfollow.hashtag.activity

import android.os.Bundle

import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityHashtagDetailedLayoutBinding
import com.talsato.getinsfollow.framwork.activity.BaseMVPActivity
import com.talsato.getinsfollow.hashtag.presenter.HashtagDetailedActivityPresenter

import app.hashtag.dao.HashCategory
import app.hashtag.HashtagDetailedFragment
import app.presenter.async.PresenterView
import app.ui.titlebar.ClickHandler

class HashtagDetailedActivity : BaseMVPActivity<ActivityHashtagDetailedLayoutBinding, HashtagDetailedActivityPresenter>(),
    PresenterView {

    companion object {
        /**
         * Id passed to the fragment when the intent carries no category.
         */
        private const val DEFAULT_CATEGORY_ID = -1
    }

    var category: HashCategory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        category = intent.getParcelableExtra<HashCategory>("hashtag_category")
        // The right header button is a search icon whose clicks go to ClickHandler.
        header.setRight(R.mipmap.bth_search_normal, ClickHandler(this))
        header.showBackButton(R.drawable.top_back_icon)
        // Without a category the title is left unset.
        category?.let { header.setTitle(it.name) }

        val categoryID = category?.id ?: DEFAULT_CATEGORY_ID
        val bundle = Bundle()
        bundle.putInt("hash_category_id", categoryID)
        val detail = HashtagDetailedFragment()
        detail.arguments = bundle
        supportFragmentManager.beginTransaction()
            .add(R.id.hashtag_detailed_fragment, detail)
            .commit()
    }
}
