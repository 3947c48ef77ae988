/*
 * Reports a purchase with code 0 to the callback, doing nothing when the callback is null.
 */
package app.billing

import com.android.billingclient.api.Purchase

class SuccessPurchaseCallback(
    val callback: ((Int, Purchase) -> Unit)?,
    val purchase: Purchase
) : () -> Unit {

    override operator fun invoke() {
        callback?.invoke(0, purchase)
    }
}
