package com.talsato.getinsfollow.hashtag.presenter

import builders.launch
import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter
import coroutines.Dispatchers
import coroutines.Job
import services.EventBus
import view.HashtagsCategoryView

class HashtagsCategoryPresenter : SyretorFragmentBasePresenter<HashtagsCategoryView>() {

    /**
     * load hashtags category list
     */
    fun loadCategories(): Job = launch(Dispatchers.IO) {
        // The category language is always "en".
        val result = EventBus.getHashtagService().searchCategories("en")
        // The view is called on failure too, with an empty list when data is null.
        eventCallback {
            showCategories(result.isSuccessful,
                    result.data ?: emptyList())
        }
    }

}
