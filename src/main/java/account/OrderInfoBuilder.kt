/*
 * Builds a purchase-verification payload from the purchase record's JSON text plus a token and
 * product id. Selected purchase fields are copied into a nested order_info object.
 */
package account

import org.json.JSONObject as JsonObject

class OrderInfoBuilder(
    private val purchaseJson: String,
    private val token: String,
    private val productId: Long
) : Function1<JsonObject, Unit> {
    override fun invoke(payload: JsonObject) {
        // Malformed purchaseJson throws here before anything is written. A missing field throws
        // later, from getString or getLong, after token and product_id are already set but before
        // order_info is added.
        val purchase = JsonObject(purchaseJson)
        payload.put("token", token)
        payload.put("product_id", productId)
        payload.put("order_info", JsonObject().apply {
            put("orderId", purchase.getString("orderId"))
            put("packageName", purchase.getString("packageName"))
            put("productId", purchase.getString("productId"))
            put("purchaseTime", purchase.getLong("purchaseTime"))
            // purchaseState is read as a long and narrowed to Int.
            put("purchaseState", purchase.getLong("purchaseState").toInt())
            put("purchaseToken", purchase.getString("purchaseToken"))
            // acknowledged is always sent as true; it is not read from the purchase.
            put("acknowledged", true)
        })
    }
}
