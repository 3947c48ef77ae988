package com.talsato.getinsfollow.login.presenter

import android.os.Handler

/**
 * Used when there is no stored login to try: posts the route to the login screen.
 */
class LoginFailureCallback(private val presenter: WelcomePresenter) : (Handler) -> Unit {
    override fun invoke(handler: Handler) {
        // Posted, so the navigation runs later on the handler's thread.
        handler.post { presenter.runOnCallback { navigateToLogin() } }
    }
}
