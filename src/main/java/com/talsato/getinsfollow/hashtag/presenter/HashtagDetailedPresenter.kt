package com.talsato.getinsfollow.hashtag.presenter

import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import services.RepositoryLocator
import app.hashtag.update.HashtagResultUpdate
import view.HashtagDetailedView

class HashtagDetailedPresenter : SyretorFragmentBasePresenter<HashtagDetailedView>() {

    /**
     * load hashtags of the category
     */
    fun loadHashtags(categoryId: Int, isLoadingMore: Boolean, isRefresh: Boolean): Job = launch(Dispatchers.IO) {
        // Timing covers the optional page reset as well as the page load.
        val startTime = System.currentTimeMillis()
        if (isRefresh) {
            RepositoryLocator.getHashtagService().resetGroupPages(categoryId.toLong())
        }
        // The language is always "en" here.
        val result = RepositoryLocator.getHashtagService().loadGroupsPage(categoryId.toLong(), "en", false)
        val delta = System.currentTimeMillis() - startTime
        // when loading more, results arriving in under a second are posted after the rest of that second
        if (isLoadingMore && delta < 1000L) {
            withHandler {
                it.postDelayed(HashtagResultUpdate(this@HashtagDetailedPresenter, result, isRefresh), 1000L - delta)
            }
        } else {
            runOnCallback {
                showHashtags(result.isSuccessful,
                        result.data,
                        isRefresh, result.extra == false)
            }
        }
    }

}
