/*
 * Sends account requests to the server and turns their replies into callback events. Each method
 * checks its inputs, throwing for empty fields and posting a bad_account ErrorReport to the main
 * thread for a malformed email. It then signs a request object and posts it to a path under
 * ApiConfig's apiDomain. Reply handling runs in the lambda given to ServerApi.post, and results
 * reach the callback as events posted through MainThread.
 */
package account

import app.log.DbLogger
import app.model.account.Account
import app.model.account.Coins
import app.update.ApiConfig
import callbacks.ApiCallback
import callbacks.DataCallback
import callbacks.ErrorReport
import callbacks.DataEvent
import callbacks.SuccessEvent
import account.check.LoginUtils
import app.threading.MainThread

object ServerManager : AccountApi {
    override fun login(
        account: String,
        password: String,
        cb: DataCallback<Account>
    ) {
        // Empty fields throw to the caller at once, while a malformed email is reported through cb
        // instead.
        if (account.isEmpty()) {
            throw IllegalArgumentException("email is empty")
        }
        if (password.isEmpty()) {
            throw IllegalArgumentException("password is empty")
        }
        if (!LoginUtils.isValidEmail(account)) {
            val message = "invalid email format: $account"
            DbLogger.log("[warn]api-ServerManager-login-onFailure, bad_account: $message")
            MainThread.post(ErrorReport(cb, "bad_account", message))
            return
        }

        // The last two builder arguments are fixed to an empty string and false for every login.
        val signedReq = RequestSigner.sign(LoginParamsBuilder(account, password, "", false))
        ServerApi.post(
            "${ApiConfig.instance.apiDomain.orEmpty()}/api/v1/user/login",
            signedReq,
            "login",
            cb
        ) { jo ->
            val user = jo.getJSONObject("user")

            val result = Account().also {
                it.account = account
                // The caller's plain password is stored on the returned Account.
                it.password = password
                it.userName = user.getString("user_name")
                // userId is filled from the user_id field, not from a token field.
                it.userId = user.getLong("user_id")
                it.token = user.getString("token")
                // firstLogin takes the server's first_login flag.
                it.firstLogin = user.getBoolean("first_login")
                it.origin = user.getString("origin")

                val coinsObj = user.getJSONObject("coins")
                it.coins = Coins().also { c ->
                    c.coins = coinsObj.getLong("count")
                }
                user.getJSONObject("ins_account")

                // api_domain is optional; optString falls back to the empty default when it is
                // absent.
                it.apiDomain = jo.optString("api_domain", "").orEmpty()
            }
            // The result reaches cb by way of the posted DataEvent, not by a direct call.
            MainThread.post(DataEvent(cb, result))
        }
    }

    override fun findPassword(account: String, cb: ApiCallback) {
        // require throws IllegalArgumentException with this message, matching the explicit throws
        // in login and signUp.
        require(account.isNotEmpty()) { "email is empty" }
        if (!LoginUtils.isValidEmail(account)) {
            val message = "invalid email format: $account"
            DbLogger.log("[warn]api-ServerManager-findPassword-onFailure, bad_account: $message")
            MainThread.post(ErrorReport(cb, "bad_account", message))
            return
        }
        val signedReq =
            RequestSigner.sign(
                AccountParamsBuilder(
                    account
                )
            )

        ServerApi.post(
            "${ApiConfig.instance.apiDomain.orEmpty()}/api/v1/user/resetpassword",
            signedReq,
            "findPassword",
            cb
        ) { _ -> MainThread.post(SuccessEvent(cb)) }
    }

    override fun signUp(
        userName: String,
        account: String,
        password: String,
        cb: ApiCallback,
        invitationCode: String
    ) {
        if (userName.isEmpty()) {
            throw IllegalArgumentException("userName is empty")
        }
        if (account.isEmpty()) {
            throw IllegalArgumentException("email is empty")
        }
        if (password.isEmpty()) {
            throw IllegalArgumentException("password is empty")
        }
        // signUp uses a different message text than login for the same bad_account error.
        if (!LoginUtils.isValidEmail(account)) {
            val message = "email format error: $account"
            DbLogger.log("[warn]api-ServerManager-signUp-onFailure, bad_account: $message")
            MainThread.post(ErrorReport(cb, "bad_account", message))
            return
        }
        // invitationCode is forwarded as given, with no emptiness check, unlike the other three
        // strings.
        val signedReq =
            RequestSigner.sign(
                SignUpRequest(
                    userName,
                    account,
                    password,
                    invitationCode
                )
            )

        ServerApi.post(
            "${ApiConfig.instance.apiDomain.orEmpty()}/api/v1/user/signup",
            signedReq,
            "signUp",
            cb
        ) { _ -> MainThread.post(SuccessEvent(cb)) }
    }
}
