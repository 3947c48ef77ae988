/*
 * Reconciles locally stored unacknowledged purchase records with the purchases the billing client
 * currently returns. Each stored record whose order id matches a current purchase is acknowledged
 * through the manager; on success it is saved again as acknowledged and reported using the stored
 * purchase data. A stored record with no matching purchase is deleted.
 */
package app.billing

import app.log.AppLogger
import com.android.billingclient.api.Purchase
import com.talsato.getinsfollow.framwork.purchase.db.PurchaseDatabase

/**
 * 对未同步的购买记录进行确认与同步
 */
class AcknowledgeUnsyncedPurchases(private val purchases: List<Purchase>, private val manager: PurchaseManager) {
    suspend fun run() {
        AppLogger.logDebug(
            "PurchaseManager",
            "logAcknowledgementStatus: ${purchases.size} purchase(s)"
        )
        val dao = PurchaseDatabase.getInstance().purchaseDao()
        // A null result ends the run; an empty list just skips the loop.
        val dbPurchases = dao.findByAcknowledged(false) ?: return

        for (dbPurchase in dbPurchases) {
            var purchase: Purchase? = null
            // Linear search by order id; the first matching purchase wins.
            for (billingPurchase in purchases) {
                if (billingPurchase.orderId == dbPurchase.orderId) {
                    purchase = billingPurchase
                    break
                }
            }
            if (purchase != null) {
                // When the acknowledgement fails, the record stays unacknowledged in the database
                // and is not reported.
                manager.acknowledgePurchase(purchase, dbPurchase.productId) { ack ->
                    if (ack) {
                        dbPurchase.acknowledged = true
                        PurchaseDatabase.getInstance()
                            .purchaseDao().insert(dbPurchase)
                        // 上报使用本地记录中保存的购买信息，不传回调
                        manager.reportPurchase(
                            dbPurchase.purchase,
                            dbPurchase.productId,
                            null
                        )
                    }
                }
            } else {
                // 找不到匹配的购买，删除本地记录
                PurchaseDatabase.getInstance()
                    .purchaseDao().delete(dbPurchase)
            }
        }
    }
}
