/*
 * Account calls to the server: login delivers an Account, password recovery and sign-up report
 * only success or an error.
 */
package account

import app.model.account.Account
import callbacks.ApiCallback
import callbacks.DataCallback

interface AccountApi {
    fun login(account: String, password: String, cb: DataCallback<Account>)

    fun findPassword(account: String, cb: ApiCallback)

    fun signUp(userName: String, account: String, password: String, cb: ApiCallback, invitationCode: String)
}
