/*
 * Adapts the billing library's purchases and SKU details responses to one Kotlin callback,
 * reposting every outcome to the main thread through the manager. The callback is cast to the list
 * type of whichever response arrives, so the caller must have built it for that type.
 */
package app.billing

import app.dump.ObjectDumper
import app.log.CrashLogger
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Flag 0 answers a purchases query and flag 1 a SKU details query; `callback` takes that list type.
 */
@Suppress("UNCHECKED_CAST")
internal class ProductQueryListener<T>(private val manager: PurchaseApiManager,
                                    private val callback: (Int, List<T>) -> Unit,
                                    flag: Int) : PurchasesResponseListener, SkuDetailsResponseListener {
    override fun onQueryPurchasesResponse(response: BillingResult, purchases: List<Purchase>) {
        val callback = callback as (Int, List<Purchase>) -> Unit
        // Success passes the purchase list through; other codes go to ErrorPurchasesCallback with
        // the whole result.
        if (response.responseCode == 0) {
            manager.runOnMainThread {
                callback(response.responseCode, purchases)
            }
        } else {
            manager.runOnMainThread(ErrorPurchasesCallback(callback, response))
        }
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: List<SkuDetails>?) {
        val callback = callback as (Int, List<SkuDetails>) -> Unit
        CrashLogger.logInfo("PurchaseApiManager", "onSkuDetailsResponse: "+billingResult.responseCode+" "+billingResult.debugMessage)
        if (billingResult.responseCode == 0) {
            // Logs the list size and a dump of the details before delivery; skuDetails may be null
            // here.
            CrashLogger.logWarn("PurchaseApiManager", "list size: "+skuDetails?.size+" "+ObjectDumper.dumpObject(skuDetails, false, false, 3))
            manager.runOnMainThread(SkuDetailsDelivery(callback, skuDetails))
        } else {
            // On failure only the response code is handed to EmptySkuListDelivery, not the details
            // list.
            manager.runOnMainThread(EmptySkuListDelivery(callback, billingResult.responseCode))
        }
    }
}
