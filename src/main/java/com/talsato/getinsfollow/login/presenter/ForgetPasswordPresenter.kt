package com.talsato.getinsfollow.login.presenter

import com.syretor.android.framework.uix.activity.SyretorActivityBasePresenter

/**
 * This adds no behaviour to the base presenter; its listener type is Any.
 */
class ForgetPasswordPresenter
    : SyretorActivityBasePresenter<Any>()
