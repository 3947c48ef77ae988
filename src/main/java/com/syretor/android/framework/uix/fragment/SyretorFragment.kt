/*
 * Base fragment that listens for the system-language message through SyretorMessageManager from
 * onCreate to onDestroy. When the message arrives it applies the new locale and then calls the
 * onLocaleChanged hook. runSafely runs caller work only while the fragment is still attached to a
 * live activity. Off the main thread it passes that work to the presenter wrapped in
 * HandlerPostAction.
 */
package com.syretor.android.framework.uix.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import com.syretor.android.framework.message.SyretorMessageManager
import com.syretor.android.framework.uix.BasePresenter
import app.fragment.HandlerPostAction
import locale.LocaleChangeListener
import locale.LocaleHelper
import app.presenter.async.PresenterView
import java.util.Locale

public open class SyretorFragment : Fragment(), LocaleChangeListener {

    private val mPresenter: BasePresenter<PresenterView> = object : BasePresenter<PresenterView>() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED" == intent.action) {
                // The fragment may already be detached when the message arrives; in that case the
                // message is ignored.
                val appContext = this@SyretorFragment.context ?: return
                val locale = LocaleHelper.getLocale(appContext)
                if (locale != null) {
                    LocaleHelper.applyLocale(appContext, locale)
                    LocaleHelper.updateLocale(appContext, locale)
                    this@SyretorFragment.onLocaleChanged(locale)
                }
            }
        }
    }

    public fun isStateUnsafe(): Boolean {
        return isRemoving || isDetached || activity == null || activity!!.isFinishing
    }

    public fun runSafely(action: () -> Unit) {
        // The state is checked when the runnable runs, not when it is scheduled. A posted action
        // is therefore dropped if the fragment went away in the meantime.
        val safeRunnable = Runnable { if (!isStateUnsafe()) action() }
        if (Looper.myLooper() == Looper.getMainLooper()) safeRunnable.run()
        else mPresenter.withHandler(HandlerPostAction(safeRunnable))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SyretorMessageManager.addCallback("com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED", mPresenter.broadcastCallback)
    }

    override fun onDestroy() {
        // Unregisters the same callback object that onCreate registered, before the presenter is
        // destroyed.
        SyretorMessageManager.removeCallback("com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED", mPresenter.broadcastCallback)
        mPresenter.destroy()
        super.onDestroy()
    }

    override fun onLocaleChanged(newLocale: Locale) {}

    private companion object {
        private const val INITIAL_STATE = 0
    }
}
