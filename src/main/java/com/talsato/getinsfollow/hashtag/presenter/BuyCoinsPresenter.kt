package com.talsato.getinsfollow.hashtag.presenter

import app.presenter.async.PresenterView
import com.syretor.android.framework.uix.activity.SyretorActivityBasePresenter

/**
 * Adds nothing to the base presenter; its view is the marker PresenterView.
 */
class BuyCoinsPresenter : SyretorActivityBasePresenter<PresenterView>()
