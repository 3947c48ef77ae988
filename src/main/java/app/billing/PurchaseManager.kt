package app.billing

import account.AccountHolder
import account.ServerLocator
import account.check.LoginUtils
import android.app.Activity
import app.model.account.Account
import billing.PurchaseInfo
import callbacks.DataCallback
import com.android.billingclient.api.Purchase
import com.talsato.getinsfollow.framwork.purchase.db.PurchaseDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import scope.AppScopes

class PurchaseManager {
    companion object {
        /**
         * The instance is built on first access to instance; lazy's default mode synchronizes that
         * first creation.
         */
        private val instanceHolder = lazy { PurchaseManager() }
        // getInstance() is the form the callers use; the JVM name keeps it apart from the getter.
        @get:JvmName("instance")
        val instance: PurchaseManager get() = instanceHolder.value

        fun getInstance() = instance
    }

    private val purchaseApi: PurchaseApiManager = PurchaseApiManager.instance

    /**
     * Two independent passes run with no ordering between them: acknowledging the queried
     * purchases, and re-reporting records already flagged acknowledged.
     */
    fun restorePurchases() {
        purchaseApi.queryPurchases("inapp") { responseCode: Int, purchases: List<Purchase> ->
            if (responseCode == 0) {
                AppScopes.scope().launch(Dispatchers.IO) { AcknowledgeUnsyncedPurchases(purchases, this@PurchaseManager).run() }
            }
        }

        AppScopes.scope().launch(Dispatchers.IO) {
            val dao = PurchaseDatabase.getInstance().purchaseDao()
            // A null DAO result ends the pass. A null report callback means outcomes surface only
            // through the stored records.
            for (purchaseInfo in dao.findByAcknowledged(true) ?: return@launch) {
                reportPurchase(purchaseInfo.purchase, purchaseInfo.productId, null)
            }
        }
    }

    /**
     * Buys `gpId` as a consumable (type 0). A failed result that still carries a purchase is
     * stored under `productId`, so restorePurchases() can finish it later.
     */
    fun launchPurchase(activity: Activity, gpId: String, productId: Long, listener: PurchaseApiManager.PurchaseListener) {
        purchaseApi.launchPurchaseFlow(activity, gpId, 0, PersistingPurchaseListener(listener, productId))
    }

    fun acknowledgePurchase(purchase: Purchase, productId: Long, callback: (Boolean) -> Unit) {
        purchaseApi.acknowledgePurchase(purchase) { responseCode: Int ->
            val success = responseCode == 0
            // Success calls back at once. Failure first stores the purchase flagged
            // unacknowledged, then calls back on the main thread.
            if (success) {
                callback(true)
            } else {
                AppScopes.scope().launch(Dispatchers.IO) {
                    PurchaseDatabase.getInstance().purchaseDao().insert(PurchaseInfo(purchase.orderId, purchase.originalJson, purchase.signature, productId, false))
                    withContext(Dispatchers.Main) {
                        callback(success)
                    }
                }
            }
        }
    }

    fun reportPurchase(purchase: Purchase, productId: Long, callback: DataCallback<Long>?) {
        val account: Account? = AccountHolder.UserDataInstance.getInstance().getAccount()
        if (account == null) {
            // Kept locally so that restorePurchases() can report it again later
            AppScopes.scope().launch(Dispatchers.IO) {
                PurchaseDatabase.getInstance().purchaseDao().insert(PurchaseInfo(purchase.orderId, purchase.originalJson, purchase.signature, productId, true))
            }
            // The insert is launched, not awaited, so auth handling may run before the record is
            // stored.
            LoginUtils.handleBadTokenError("bad_token")
            return
        }

        val productService = ServerLocator.server.productService
        productService.buyCoins(account, productId, purchase.originalJson, createReportCallback(purchase, productId, callback))
    }

    /**
     * Success deletes the stored record, rebuilt from the same fields and productId. Error stores
     * it flagged acknowledged so restorePurchases() reports it again.
     */
    private fun createReportCallback(purchase: Purchase, productId: Long, callback: DataCallback<Long>?): DataCallback<Long> = object : DataCallback<Long> {
        override fun onSuccess(data: Long) {
            callback?.onSuccess(data)
            AccountHolder.UserDataInstance.getInstance().refresh()
            AppScopes.scope().launch(Dispatchers.IO) {
                PurchaseDatabase.getInstance().purchaseDao().delete(PurchaseInfo(purchase.orderId, purchase.originalJson, purchase.signature, productId, true))
            }
        }
        override fun onError(errorType: String, errorMsg: String) {
            AppScopes.scope().launch(Dispatchers.IO) {
                PurchaseDatabase.getInstance().purchaseDao().insert(PurchaseInfo(purchase.orderId, purchase.originalJson, purchase.signature, productId, true))
            }
            // When the auth handler returns true, the caller's onError is skipped, but the record
            // is still stored.
            if (LoginUtils.handleBadTokenError(errorType)) return
            callback?.onError(errorType, errorMsg)
        }
    }
}
