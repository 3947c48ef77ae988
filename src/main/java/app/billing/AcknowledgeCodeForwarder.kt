package app.billing

import com.android.billingclient.api.Purchase

internal class PurchaseDeselectHandler(
    private val billingManager: PurchaseApiManager,
    private val callback: (Int) -> Unit
) : (Int, Purchase?) -> Unit {
    /**
     * billingManager.runCallback decides when the wrapped callback runs; only index reaches it.
     */
    override fun invoke(index: Int, purchase: Purchase?) {
        billingManager.runCallback(IndexCallbackInvoker(callback, index))
    }
}
