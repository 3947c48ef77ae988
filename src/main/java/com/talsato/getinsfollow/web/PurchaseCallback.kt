/*
 * Receives a billing result, appends purchases to the shared list on success, and passes that list
 * to the activity with an outcome code.
 */
package com.talsato.getinsfollow.web

import model.GpPurchase
import com.android.billingclient.api.Purchase

class PurchaseCallback(
    val purchases: ArrayList<Purchase>,
    val activity: WebActivity,
    val products: List<GpPurchase>,
    val restore: Boolean
) : Function2<Int, List<Purchase>, Unit> {
    override fun invoke(responseCode: Int, subsPurchase: List<Purchase>) {
        // 0 is the billing library's OK response code
        val isSuccess = responseCode == 0
        if (isSuccess) {
            purchases.addAll(subsPurchase)
        }
        // Codes: restore success 3, restore failure 0, success 1, failure 2.
        val from =
            if (restore) (if (isSuccess) 3 else 0) else if (isSuccess) 1 else 2
        activity.consumePurchases(purchases, products, from)
    }
}
