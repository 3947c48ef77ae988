/*
 * Reports the stored code with a null purchase to the listener.
 */
package app.billing

internal class RetryErrorLambda(private val listener: PurchaseApiManager.PurchaseListener, private val code: Int) : Function0<Unit> {
    override fun invoke() {
        listener.onPurchaseResult(code, null)
    }
}
