package events

import app.presenter.async.PresenterView

/**
 * The login screen as LoginPresenter sees it.
 */
interface LoginEventListener : PresenterView {
    fun onLoginSuccess()
    /**
     * Carries a type and a message. showLoginFailure carries neither.
     */
    fun showLoginError(errorType: String, errorMsg: String)
    fun showLoginFailure()
    fun closeScreen()
}
