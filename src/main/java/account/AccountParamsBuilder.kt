/*
 * Writes the stored account string into a request JSON object under "account".
 */
package account

import org.json.JSONObject as JsonObject

class AccountParamsBuilder(
    private val account: String
) : Function1<JsonObject, Unit> {
    override fun invoke(params: JsonObject) {
        params.put("account", account)
    }
}
