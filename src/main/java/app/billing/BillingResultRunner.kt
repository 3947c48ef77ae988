/*
 * Defers delivery of a billing result's response code and an optional purchase; with a null
 * listener, invoking does nothing.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * 购买结果回调
 */
class BillingResultRunner(private val callback: PurchaseApiManager.PurchaseListener?,
                    private val result: BillingResult,
                    private val purchase: Purchase?
) : () -> Unit {
    override fun invoke() {
        callback?.onPurchaseResult(result.responseCode, purchase)
    }
}
