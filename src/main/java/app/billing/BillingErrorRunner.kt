/*
 * Wraps a billing failure as a deferred call that forwards only its response code to the listener.
 */
package app.billing

import com.android.billingclient.api.BillingResult

/**
 * 购买错误回调
 */
class BillingErrorRunner(private val callback: PurchaseApiManager.PurchaseListener,
                         private val result: BillingResult
) : () -> Unit {
    override fun invoke() {
        callback.onPurchaseResult(result.responseCode, null)
    }
}
