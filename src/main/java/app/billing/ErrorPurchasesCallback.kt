package app.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingResult

/**
 * Passes the result code with an empty purchase list to the callback.
 */
class ErrorPurchasesCallback(val callback: (Int, List<Purchase>) -> Unit, val result: BillingResult) :
    () -> Unit {

    /**
     * `result.responseCode` is read at call time. The list is empty even when the code is 0.
     */
    override operator fun invoke() {
        callback(result.responseCode, emptyList())
    }
}
