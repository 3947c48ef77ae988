/*
 * Invoking it reports code 0, which PurchaseManager treats as success, with the stored purchase to
 * the listener; a null listener means nothing happens.
 */
package app.billing

import app.billing.PurchaseApiManager.PurchaseListener

import com.android.billingclient.api.Purchase

class PurchaseCompletionNotifier(private val listener: PurchaseListener?, private val purchase: Purchase) : () -> Unit {
    override fun invoke() { listener?.onPurchaseResult(0, purchase) }
}
