/*
 * Drives the login screen: it submits email/password logins and passes each result to the view,
 * and it closes the screen when a finish-login message arrives. The message callback is registered
 * in onCreate and removed in onDestroy, so the screen listens only between those two lifecycle
 * events. Every call to the view goes through runOnCallback.
 */
package com.talsato.getinsfollow.login.presenter

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.syretor.android.framework.message.SyretorMessageManager
import com.syretor.android.framework.uix.activity.SyretorActivityBasePresenter
import account.AccountHolder
import events.LoginEventListener

class LoginPresenter : SyretorActivityBasePresenter<LoginEventListener>() {

    /**
     * This pairs with onCreate: the finish event comes while the register screen covers this one.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        SyretorMessageManager.removeCallback(
            "com.syretor.android.message.event.ACTION_FINISH_LOGIN_ACTIVITY",
            broadcastCallback
        )
    }


    override fun onCreate(owner: LifecycleOwner) {
        SyretorMessageManager.addCallback(
            "com.syretor.android.message.event.ACTION_FINISH_LOGIN_ACTIVITY",
            broadcastCallback
        )
    }

    /**
     * Logs in with email and password; the account is stored by the account holder on success.
     */
    fun login(email: String, password: String) {
        // The result has three outcomes, and success is checked first, so an error type is ignored
        // on success; an error type with a null message is shown with an empty string, and no
        // error type at all gives the generic failure.
        AccountHolder.UserDataInstance.getInstance().loginWithPassword(email, password) { success, errorType, errorMsg ->
            runOnCallback {
                when {
                    success -> onLoginSuccess()
                    errorType != null -> showLoginError(errorType, errorMsg.orEmpty())
                    else -> showLoginFailure()
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.syretor.android.message.event.ACTION_FINISH_LOGIN_ACTIVITY" -> {
                // Actions other than the finish-login action are ignored.
                runOnCallback { closeScreen() }
            }
        }
    }

}
