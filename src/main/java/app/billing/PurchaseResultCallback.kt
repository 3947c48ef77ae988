/*
 * Forwards the billing result's response code and the purchase, which may be null, to the callback
 * when invoked; a null callback makes the call do nothing.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

class PurchaseResultCallback(private val callback: ((Int, Purchase?) -> Unit)?, private val billingResult: BillingResult, private val purchase: Purchase?) : () -> Unit {
    override fun invoke() { callback?.invoke(billingResult.responseCode, purchase) }
}
