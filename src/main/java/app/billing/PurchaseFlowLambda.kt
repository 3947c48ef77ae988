/*
 * Continues a purchase after a SKU details lookup: the first returned detail starts the billing
 * flow through manager.connect, while a failed lookup or an empty result reports a null purchase
 * to the listener on the main thread.
 */
package app.billing

import android.app.Activity
import com.android.billingclient.api.SkuDetails

internal class PurchaseFlowLambda(private val manager: PurchaseApiManager, private val activity: Activity, private val buyType: Int, private val listener: PurchaseApiManager.PurchaseListener) : Function2<Int, List<SkuDetails>, Unit> {
    override fun invoke(responseCode: Int, skuDetails: List<SkuDetails>) {
        if (responseCode == 0) {
            if (skuDetails.isNotEmpty()) {
                val details = skuDetails[0]
                manager.connect(LaunchBillingFlowAction(details, manager, buyType, listener, activity))
            } else {
                manager.runOnMainThread {
                    // A successful lookup with no details is reported as code 6.
                    listener.onPurchaseResult(6, null)
                }
            }
        } else {
            manager.runOnMainThread {
                listener.onPurchaseResult(responseCode, null)
            }
        }
    }
}
