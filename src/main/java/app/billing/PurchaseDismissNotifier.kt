/*
 * Invoking it tells the listener, when not null, that the purchase flow was dismissed.
 */
package app.billing

import app.billing.PurchaseApiManager.PurchaseListener

class PurchaseDismissNotifier(private val listener: PurchaseListener?) : () -> Unit {
    override fun invoke() {
        listener?.onPurchaseDismissed()
    }
}
