/*
 * Holds a billing result and purchase so that a later invocation reports the result's response
 * code and the purchase, possibly null, to the listener; a null listener makes it do nothing.
 */
package app.billing

import app.billing.PurchaseApiManager.PurchaseListener

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

class PurchaseResultNotifier(private val listener: PurchaseListener?, private val billingResult: BillingResult, private val purchase: Purchase?) : () -> Unit {
    override fun invoke() { listener?.onPurchaseResult(billingResult.responseCode, purchase) }
}
