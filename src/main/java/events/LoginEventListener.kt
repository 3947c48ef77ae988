package events

import app.presenter.async.ForgetPasswordView

/**
 * The login screen as LoginPresenter sees it.
 */
interface LoginEventListener : ForgetPasswordView {
    fun onLoginSuccess()
    fun showLoginError(errorType: String, errorMsg: String)
    fun showLoginFailure()
    fun closeScreen()
}
