/*
 * Invoking it passes response code 0 and the stored purchase to the callback, if one is set.
 */
package app.billing

import com.android.billingclient.api.Purchase

class PurchaseCompletionCallback(private val callback: ((Int, Purchase) -> Unit)?, private val purchase: Purchase) : () -> Unit {
    override fun invoke() { callback?.invoke(0, purchase) }
}
