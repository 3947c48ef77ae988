package app.billing

import com.android.billingclient.api.Purchase

/**
 * Adapts a (responseCode, purchase) listener into one that hands only the responseCode on.
 */
class ConsumeCodeForwarder(
    private val billingManager: PurchaseApiManager,
    private val callback: (Int) -> Unit
) : (Int, Purchase?) -> Unit {
    override fun invoke(responseCode: Int, purchase: Purchase?) {
        // The purchase is dropped. runCallback decides when callback receives responseCode.
        billingManager.runCallback(IntCallbackRunner(callback, responseCode))
    }
}
