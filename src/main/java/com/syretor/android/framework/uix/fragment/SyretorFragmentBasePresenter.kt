package com.syretor.android.framework.uix.fragment

import com.syretor.android.framework.uix.BasePresenter
import app.presenter.async.ForgetPasswordView

/**
 * Presenter base for fragments, limited to ForgetPasswordView callback types.
 */
abstract class SyretorFragmentBasePresenter<EventCallback : ForgetPasswordView> : BasePresenter<EventCallback>()
