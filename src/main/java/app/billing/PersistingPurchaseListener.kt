/*
 * Decorates a purchase listener so that every event reaches the delegate first. A result that
 * carries a purchase together with a non-zero response code is then also written to the local
 * purchase database as unacknowledged, keyed by its order id. The write is launched on the IO
 * dispatcher in the app scope, so it runs after the delegate has returned.
 */
package app.billing

import scope.AppScopes
import billing.PurchaseInfo
import com.android.billingclient.api.Purchase
import com.talsato.getinsfollow.framwork.purchase.db.PurchaseDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersistingPurchaseListener(private val delegate: PurchaseApiManager.PurchaseListener, private val productId: Long) :
    PurchaseApiManager.PurchaseListener {

    override fun onPurchaseDismissed() {
        delegate.onPurchaseDismissed()
    }

    override fun onPurchaseResult(responseCode: Int, purchase: Purchase?) {
        delegate.onPurchaseResult(responseCode, purchase)
        // Example: code 0 with a purchase saves nothing; code 7 with a purchase saves a record; a
        // null purchase never saves.
        if (purchase != null && responseCode != 0) {
            // 将购买记录写入本地数据库
            AppScopes.scope().launch(Dispatchers.IO) {
                // The save uses the productId captured when this listener was created, not the
                // purchase's own time.
                PurchaseDatabase.getInstance()
                    .purchaseDao().insert(
                        PurchaseInfo(
                            purchase.orderId,
                            purchase.originalJson,
                            purchase.signature,
                            productId,
                            false
                        )
                    )
            }
        }
    }
}
