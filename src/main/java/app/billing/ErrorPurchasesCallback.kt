package app.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.h_2

/**
 * Passes the result code with an empty purchase list to the callback.
 */
class ErrorPurchasesCallback(val callback: (Int, List<Purchase>) -> Unit, val result: h_2) :
    () -> Unit {

    /**
     * `result.a` is read at call time. The list is empty even when the code is 0.
     */
    override operator fun invoke() {
        callback(result.a, emptyList())
    }
}
