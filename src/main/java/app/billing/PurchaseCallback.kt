package app.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingResult

/**
 * Passes the result code and the purchase to the callback, if there is one.
 */
class PurchaseCallback(val callback: ((Int, Purchase) -> Unit)?,
                       val result: BillingResult, val purchase: Purchase) : () -> Unit {

    /**
     * The purchase is passed along with any code, including failure codes.
     */
    override operator fun invoke() {
        callback?.invoke(result.responseCode, purchase)
    }
}
