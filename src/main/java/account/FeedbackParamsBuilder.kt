/*
 * Copies user feedback fields into a request JSON object. The five required strings are always
 * written, while the optional account is added only when present.
 */
package account

import org.json.JSONObject as JsonObject

class FeedbackParamsBuilder(
    private val email: String,
    private val requestType: String,
    private val content: String,
    private val deviceInfo: String,
    private val userAccount: String,
    private val insAccount: String?
) : Function1<JsonObject, Unit> {
    override fun invoke(params: JsonObject) {
        params.put("email", email)
        params.put("request_type", requestType)
        params.put("content", content)
        params.put("device_info", deviceInfo)
        params.put("user_account", userAccount)
        // A null or empty insAccount leaves the ins_account key out entirely instead of sending an
        // empty value.
        if (!insAccount.isNullOrEmpty()) {
            params.put("ins_account", insAccount)
        }
    }
}
