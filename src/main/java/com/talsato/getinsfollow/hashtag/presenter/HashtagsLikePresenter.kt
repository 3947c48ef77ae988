/*
 * Starts the like list load through the shared HashtagManager singleton.
 */
package com.talsato.getinsfollow.hashtag.presenter

import app.presenter.async.PresenterView
import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter
import app.refresh.HashtagManager

class HashtagsLikePresenter : SyretorFragmentBasePresenter<PresenterView>() {

    /**
     * get like list
     */
    fun activateLikeTab() {
        // MainPresenter calls the same loader with 0 at creation, while this tab passes 1.
        HashtagManager.getInstance().loadLikeList(1)
    }

}
