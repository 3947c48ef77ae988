package app.billing

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase

/**
 * Same pattern as PurchaseListenerAdapter, but for a (code, purchase) callback. Both results
 * are posted to the main thread.
 */
internal class ConsumeResultAdapter(private val manager: PurchaseApiManager, private val callback: (Int, Purchase?) -> Unit, private val purchase: Purchase, flag: Int) : ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        manager.runOnMainThread(PurchaseCallback(callback, billingResult, purchase))
    }

    /**
     * The original purchase is forwarded. The purchaseToken argument is ignored.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        manager.runOnMainThread(PurchaseResultCallback(callback, billingResult, purchase))
    }
}
