/*
 * Deferred call that tells an optional listener the purchase was dismissed.
 */
package app.billing

/**
 * 用户取消购买
 */
class CallbackCancelRunner(private val callback: PurchaseApiManager.PurchaseListener?) : () -> Unit {
    override fun invoke() {
        callback?.onPurchaseDismissed()
    }
}
