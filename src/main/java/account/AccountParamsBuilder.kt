package account

import json.JsonObject

class AccountParamsBuilder(
    private val account: String
) : Function1<JsonObject, Unit> {
    /**
     * Adds only the account field and leaves the rest of params untouched.
     */
    override fun invoke(params: JsonObject) {
        params.put("account", account)
    }
}
