/*
 * Shows a full-screen hash group search: the header's title and line are hidden, and the
 * SearchLayout gets this activity as listener plus the like flag and category id read from the
 * intent.
 */
package com.talsato.getinsfollow.hashtag.activity

import android.os.Bundle
import android.view.View

import com.talsato.getinsfollow.databinding.ActivityCaptionSearchLayoutBinding
import com.talsato.getinsfollow.framwork.activity.BaseActivity
import com.talsato.getinsfollow.hashtag.view.SearchLayout

import app.hashtag.dao.HashGroup

class HashGroupSearchActivity : BaseActivity<ActivityCaptionSearchLayoutBinding>(),
    SearchLayout.OnSearchHashGroupListener {
    /**
     * Closing the search layout finishes the activity.
     */
    override fun onClose() {
        finish()
    }

    override fun onSearchResult(group: HashGroup?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to false and -1.
        val like = intent.getBooleanExtra("is_like", false)
        val categoryId = intent.getIntExtra("categoryId", -1)

        header.titleLayout?.visibility = View.GONE
        header.headerLine?.visibility = View.GONE

        viewBinding.searchLayout.let {
            it.setOnSearchHashGroupListener(this)
            it.setLike(like)
            it.setCategoryId(categoryId)
        }
    }
}
