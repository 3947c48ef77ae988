/*
 * Deferred success notice that reports response code 0 with the given purchase, which may be null.
 */
package app.billing

import com.android.billingclient.api.Purchase

/**
 * 购买成功回调
 */
class PurchaseSuccessRunner(private val callback: PurchaseApiManager.PurchaseListener?,
                            private val purchase: Purchase?) : () -> Unit {
    override fun invoke() {
        callback?.onPurchaseResult(0, purchase)
    }
}
