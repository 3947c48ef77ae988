/*
 * Writes a nested product_info object for the given HashGroup, with a fixed "Hashtag" description
 * and a fixed 1000 coin count, plus the token.
 */
package account

import app.hashtag.dao.HashGroup
import org.json.JSONObject as JsonObject

class ProductParamsBuilder(
    private val token: String,
    private val user: HashGroup
) : Function1<JsonObject, Unit> {
    override fun invoke(params: JsonObject) {
        params.put("product_info", JsonObject().apply {
            put("id", user.id)
            put("product_desc", "Hashtag")
            put("coins_count", 1000)
        })
        params.put("token", token)
    }
}
