/*
 * Receives consume and acknowledge results from the billing library and posts them to the main
 * thread for a possibly null PurchaseListener, pairing each result with the purchase captured at
 * construction.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase

internal class PurchaseListenerAdapter(private val manager: PurchaseApiManager, private val listener: PurchaseApiManager.PurchaseListener?, private val purchase: Purchase, flag: Int) : ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        manager.runOnMainThread(PurchaseResultNotifier(listener, billingResult, purchase))
    }

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        // Consume results go through BillingResultRunner, acknowledge results through
        // PurchaseResultNotifier.
        manager.runOnMainThread(BillingResultRunner(listener, billingResult, purchase))
    }
}
