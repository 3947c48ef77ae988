/*
 * Activity-side presenter base that inherits BasePresenter and adds no members.
 */
package com.syretor.android.framework.uix.activity

import com.syretor.android.framework.uix.BasePresenter

import app.presenter.async.PresenterView

open class SyretorActivityBasePresenter<EventCallback : PresenterView> : BasePresenter<EventCallback>()
