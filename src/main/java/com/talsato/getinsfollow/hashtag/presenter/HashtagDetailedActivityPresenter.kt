package com.talsato.getinsfollow.hashtag.presenter

import app.presenter.async.ForgetPasswordView
import com.syretor.android.framework.uix.activity.SyretorActivityBasePresenter

/**
 * Adds nothing to the base presenter.
 */
class HashtagDetailedActivityPresenter : SyretorActivityBasePresenter<ForgetPasswordView>()
