package app.billing

import com.android.billingclient.api.Purchase

/**
 * Adapts an (index, purchase) listener into one that hands only the index on.
 */
class PurchaseSelectHandler(
    private val billingManager: PurchaseApiManager,
    private val callback: (Int) -> Unit
) : (Int, Purchase?) -> Unit {
    override fun invoke(index: Int, purchase: Purchase?) {
        billingManager.runCallback(IntCallbackRunner(callback, index))
    }
}
