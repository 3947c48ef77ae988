/*
 * Gives the activity its own LifecycleRegistry, returned from lifecycle, and drives it by hand
 * from each callback so the presenter can observe it. Upward events (create, start, resume) are
 * sent after the super call, and downward events (pause, stop, destroy) are sent before it.
 */
package com.syretor.android.framework.uix.activity

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.syretor.android.framework.uix.BasePresenter

/**
 * MVP Activity
 */
@Deprecated("Use <activity-alias> or subclass Activity directly.")
open class SyretorMVPAliasActivity<T: SyretorActivityBasePresenter<*>> : SyretorAliasActivity() {
    /**
     * Declared before presenter, so it is already set when the presenter initializer passes this.
     */
    val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    val presenter: T = BasePresenter.create(javaClass as Class<*>, this) as T

    @Suppress("RestrictedApi")
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added before ON_CREATE is sent, so the presenter receives that event.
        lifecycleRegistry.addObserver(presenter)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
        // Runs after ON_DESTROY has been dispatched and super.onDestroy has returned.
        presenter.destroy()
    }

    public override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    public override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    public override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }
}
