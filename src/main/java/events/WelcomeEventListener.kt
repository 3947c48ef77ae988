package events

import app.presenter.async.ForgetPasswordView

/**
 * The launch screen as WelcomePresenter sees it.
 */
interface WelcomeEventListener : ForgetPasswordView {
    fun showLoading()
    fun showNetworkErrorDialog()
    fun navigateToLogin()
    fun navigateToMainOrWeb()
}
