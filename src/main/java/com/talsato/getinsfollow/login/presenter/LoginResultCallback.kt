package com.talsato.getinsfollow.login.presenter

/**
 * Result of the automatic login with the stored token: on success the app opens, otherwise the
 * login screen does.
 */
class LoginResultCallback(private val presenter: WelcomePresenter) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // Either result navigates; no path here retries the login.
        presenter.runOnCallback { if (success) navigateToMainOrWeb() else navigateToLogin() }
    }
}
