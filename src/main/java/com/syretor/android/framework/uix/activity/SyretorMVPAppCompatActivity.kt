/*
 * Builds a presenter for the activity at construction time, adds it to the activity lifecycle in
 * onCreate and calls destroy on it after super.onDestroy.
 */
package com.syretor.android.framework.uix.activity

import android.os.Bundle
import com.syretor.android.framework.uix.BasePresenter

/**
 * MVP Activity
 */
open class SyretorMVPAppCompatActivity<T: SyretorActivityBasePresenter<*>> : SyretorAppCompatActivity() {
    /**
     * Assigned during construction, before any lifecycle callback, so it is never unset while the
     * activity is alive.
     */
    val presenter: T = BasePresenter.create(javaClass as Class<*>, this) as T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(presenter)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }
}
