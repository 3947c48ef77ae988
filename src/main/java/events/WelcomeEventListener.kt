package events

import app.presenter.async.PresenterView

/**
 * The launch screen as WelcomePresenter sees it.
 */
interface WelcomeEventListener : PresenterView {
    fun showLoading()
    fun showNetworkErrorDialog()
    /**
     * Reached from LoginFailureCallback, and from LoginResultCallback on failure.
     */
    fun navigateToLogin()
    /**
     * Reached from LoginResultCallback only when the login succeeds.
     */
    fun navigateToMainOrWeb()
}
