package model

import org.json.JSONObject

/**
 * A Play purchase the page asks to consume: its product type (2 = subscription) and purchase JSON.
 */
class GpPurchase(val type: Int, val purchaseJson: JSONObject)
