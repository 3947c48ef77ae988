/*
 * A deferred call that hands the stored response code and an empty SKU list to the callback.
 */
package app.billing

import com.android.billingclient.api.SkuDetails

class EmptySkuListNotifier(private val callback: (Int, List<SkuDetails>) -> Unit, private val responseCode: Int) : () -> Unit {
    override fun invoke() { callback(responseCode, ArrayList()) }
}
