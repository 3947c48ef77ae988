/*
 * Deferred notice that reports a response code to the listener with no purchase.
 */
package app.billing

/**
 * 以响应码通知购买结果
 */
class ResponseCodeRunner(private val callback: PurchaseApiManager.PurchaseListener,
                    private val responseCode: Int
) : () -> Unit {
    override fun invoke() {
        callback.onPurchaseResult(responseCode, null)
    }
}
