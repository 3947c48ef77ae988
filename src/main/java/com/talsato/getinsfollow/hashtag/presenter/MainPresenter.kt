/*
 * When created, this initialises the product list, requests product details with
 * ProductListCallback as receiver, and starts loading the like list with 0.
 */
package com.talsato.getinsfollow.hashtag.presenter

import account.ServerLocator
import androidx.lifecycle.LifecycleOwner
import app.billing.ProductListCallback
import app.billing.ProductListManager
import app.presenter.async.PresenterView
import com.syretor.android.framework.uix.activity.SyretorActivityBasePresenter
import app.refresh.HashtagManager

class MainPresenter : SyretorActivityBasePresenter<PresenterView>() {

    /**
     * These steps run again each time the lifecycle owner reaches onCreate.
     */
    override fun onCreate(owner: LifecycleOwner) {
        ProductListManager.init()
        ServerLocator.server.configService.loadProductDetails(ProductListCallback)
        HashtagManager.getInstance().loadLikeList(0)
    }

}
