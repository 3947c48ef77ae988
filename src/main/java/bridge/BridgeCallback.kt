package bridge

import model.GpPurchase
import org.json.JSONObject

/**
 * What the JS bridge asks of the page's host (WebActivity).
 */
interface BridgeCallback {
    fun sendNetworkResult(jsonObject: JSONObject, funcSuffix: String)

    /**
     * Keys are product types (2 = subscription), values the Play product ids.
     */
    fun queryProductDetails(map: HashMap<Int, ArrayList<String>>)

    fun consumeGpPurchases(list: List<GpPurchase>)

    fun startCashBuy(postData: String, orderId: String, url: String)

    /**
     * sku is one Play product id; type uses the product-type codes of queryProductDetails.
     */
    fun launchPurchase(sku: String, type: Int)
}
