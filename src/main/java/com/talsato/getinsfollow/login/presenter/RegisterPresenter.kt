package com.talsato.getinsfollow.login.presenter

import app.presenter.async.PresenterView
import com.syretor.android.framework.uix.activity.SyretorActivityBasePresenter

/**
 * This adds no behaviour to the base presenter; its listener is the plain MVP view.
 */
class RegisterPresenter
    : SyretorActivityBasePresenter<PresenterView>()
