package billing

import com.android.billingclient.api.Purchase

class PurchaseInfo(
        var orderId: String,
        var originalJson: String,
        var signature: String,
        var purchaseTime: Long,
        var autoRenewing: Boolean
) {
    /**
     * Built once at construction, so later changes to originalJson or signature don't reach it.
     */
    val purchase: Purchase = Purchase(originalJson,signature)

}
