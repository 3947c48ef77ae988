/*
 * Runs the startup check for the welcome screen in a fixed order: refresh the domain config,
 * initialise the config service, then choose a route. A failed refresh shows a network error
 * dialog, and no further step runs. When the splash flag comes out true, a stored user id and
 * access token are used to log in, with the outcome going to result or failure callbacks.
 * Otherwise navigation is posted on the handler 1500 ms later. Stopping the screen removes that
 * pending navigation, so leaving the screen before the delay ends cancels it.
 */
package com.talsato.getinsfollow.login.presenter

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.syretor.android.framework.uix.activity.SyretorActivityBasePresenter
import com.talsato.getinsfollow.GetinsFollow
import account.ServerLocator
import account.AccountHolder
import app.data.AppUpdate
import app.log.AppLogger
import account.check.RequiredAppsCheck
import events.WelcomeEventListener

class WelcomePresenter : SyretorActivityBasePresenter<WelcomeEventListener>() {

    /**
     * Held as one instance so that removeCallbacks in onStop matches the runnable posted later.
     */
    private val delayedNavigationRunnable = Runnable(this::doDelayedNavigation)

    override fun onStop(owner: LifecycleOwner) {
        withHandler { it.removeCallbacks(delayedNavigationRunnable) }
    }

    //check the login state
    fun checkLoginState(isClosSplash: Boolean) {
        // The loading view is shown only when the argument is true; the config check runs either
        // way.
        if (isClosSplash) runOnCallback { showLoading() }

        ServerLocator.server.configService.refreshDomainConfig { isSuccess ->
            AppLogger.logDebug(
                "getApiDomain",
                "isUI: ${Looper.myLooper() == Looper.getMainLooper()}"
            )
            if (isSuccess) {
                ServerLocator.server.configService
                    .init { appUpdate -> doGoToNextStep(appUpdate = appUpdate) }
            } else runOnCallback { showNetworkErrorDialog() }
        }
    }

    //go to next step
    private fun doGoToNextStep(appUpdate: AppUpdate?) {
        // Set to true when the config service asks for it or when the required apps are not all
        // installed, and stored on the application instance.
        GetinsFollow.instance.showSplash =
            ServerLocator
                .server.configService.shouldShowVest()
                || !RequiredAppsCheck.areRequiredAppsInstalled(true)

        when {
            GetinsFollow.instance
                .showSplash -> {
                val userId = AccountHolder.UserDataInstance.getInstance().getUserId()
                val accessToken = AccountHolder.UserDataInstance.getInstance().loadAccessToken()

                // Both values must be non-empty; if either one is empty, the failure callback runs
                // on the handler and no login is attempted.
                if (userId.isNotEmpty() && accessToken.isNotEmpty()) AccountHolder.UserDataInstance.getInstance()
                    .login(
                        uid = userId,
                        accessToken = accessToken,
                        callback = LoginResultCallback(this@WelcomePresenter)
                    )
                else withHandler(LoginFailureCallback(this@WelcomePresenter))

            }

            else -> withHandler {
                // Navigation waits 1500 ms, and onStop can cancel it before it runs.
                it.postDelayed(
                    delayedNavigationRunnable,
                    1500L
                )
            }
        }
    }

    private fun doDelayedNavigation() {
        // Runs from the handler and forwards navigation to the view through runOnCallback.
        runOnCallback { navigateToMainOrWeb() }
    }

}
