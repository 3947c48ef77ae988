package com.syretor.android.framework.uix.fragment

import com.syretor.android.framework.uix.BasePresenter
import app.presenter.async.PresenterView

/**
 * Presenter base for fragments, limited to PresenterView callback types.
 */
abstract class SyretorFragmentBasePresenter<EventCallback : PresenterView> : BasePresenter<EventCallback>()
