/*
 * Puts the four sign-up fields into a JSON object; because it is a (JSONObject) -> Unit, it can be
 * handed to RequestSigner.sign.
 */
package account

import org.json.JSONObject

class SignUpRequest(
    private val userName: String,
    private val account: String,
    private val password: String,
    private val invitationCode: String
) : Function1<JSONObject, Unit> {
    override fun invoke(params: JSONObject) {
        params.put("user_name", userName)
        params.put("account", account)
        params.put("password", password)
        params.put("invitation_code", invitationCode)
    }
}
