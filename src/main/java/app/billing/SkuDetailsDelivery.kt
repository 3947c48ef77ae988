/*
 * Delivers SKU details to a callback, always with response code 0.
 */
package app.billing

import com.android.billingclient.api.SkuDetails

class SkuDetailsDelivery(val callback: (Int, List<SkuDetails>) -> Unit,
                          val skuDetails: List<SkuDetails>?) : () -> Unit {

    override operator fun invoke() {
        // A null list arrives as an empty one.
        callback(0, skuDetails ?: ArrayList())
    }

}
