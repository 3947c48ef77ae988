package app.billing

import com.android.billingclient.api.Purchase

/**
 * Adapts a (code, purchase) listener to a callback that takes the code alone.
 */
internal class AcknowledgeCodeForwarder(
    private val billingManager: PurchaseApiManager,
    private val callback: (Int) -> Unit
) : (Int, Purchase?) -> Unit {
    /**
     * billingManager.runCallback decides when the wrapped callback runs; only responseCode reaches it.
     */
    override fun invoke(responseCode: Int, purchase: Purchase?) {
        billingManager.runCallback(CodeCallbackInvoker(callback, responseCode))
    }
}
