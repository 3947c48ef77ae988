/*
 * Fetches the English hashtag category list on the IO dispatcher and passes the success flag and
 * data to the view's showCategories.
 */
package com.talsato.getinsfollow.hashtag.presenter

import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import services.RepositoryLocator
import view.HashtagsCategoryView

class HashtagsCategoryPresenter : SyretorFragmentBasePresenter<HashtagsCategoryView>() {

    /**
     * load hashtags category list
     */
    fun loadCategories(): Job = launch(Dispatchers.IO) {
        val result = RepositoryLocator.getHashtagService().loadCategories("en")
        runOnCallback {
            // The data is passed even when the call failed, so the view must check the success
            // flag.
            showCategories(result.isSuccessful,
                    result.data)
        }
    }

}
