package com.talsato.getinsfollow.hashtag.presenter

import builders.launch
import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter
import coroutines.Dispatchers
import coroutines.Job
import services.EventBus
import app.hashtag.update.HashtagResultUpdate
import view.HashtagDetailedView

class HashtagDetailedPresenter : SyretorFragmentBasePresenter<HashtagDetailedView>() {

    /**
     * load hashtags of the mediaGroup
     */
    fun loadHashtags(mediaGroupId: Int, delay: Boolean, refresh: Boolean): Job = launch(Dispatchers.IO) {
        // Timing covers the optional group delete as well as the page load.
        val st = System.currentTimeMillis()
        if (refresh) {
            EventBus.getHashtagService().deleteGroup(mediaGroupId.toLong())
        }
        // The language is always "en" here.
        val result = EventBus.getHashtagService().loadGroupsPage(mediaGroupId.toLong(), "en", false)
        val delta = System.currentTimeMillis() - st
        // when a delay is wanted, results arriving in under a second are posted after the rest of that second
        if (delay && (!delay || delta < 1000L)) {
            handle {
                postDelayed(HashtagResultUpdate(this@HashtagDetailedPresenter, result, refresh), 1000L - delta)
            }
        } else {
            eventCallback {
                showHashtags(result.isSuccessful,
                        result.data ?: emptyList(),
                        refresh, result.extra == false)
            }
        }
    }

}
