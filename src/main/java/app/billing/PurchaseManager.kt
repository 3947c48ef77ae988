package app.billing

import account.ServerLocator
import account.check.LoginUtils
import app.callback.DataCallback
import app.coroutines.CoroutineLauncher
import app.model.account.Account
import app.model.account.AccountHolder
import app.scope.AppScopes
import ba.i0_2
import billing.PurchaseInfo
import com.android.billingclient.api.Purchase
import com.talsato.getinsfollow.framwork.purchase.db.PurchaseDatabase
import ga.m_2

class PurchaseManager {
    companion object {
        /**
         * The instance is built on first access to instance; lazy's default mode synchronizes that
         * first creation.
         */
        private val instanceHolder = lazy { PurchaseManager() }
        val instance: PurchaseManager get() = instanceHolder.value
    }

    private val billingClient: PurchaseApiManager = PurchaseApiManager()

    /**
     * Two independent passes run with no ordering between them: acknowledging the queried
     * purchases, and re-reporting records already flagged acknowledged.
     */
    fun restorePurchases() {
        billingClient.queryPurchases("inapp") { responseCode: Int, purchases: List<Purchase> ->
            if (responseCode == 0) {
                CoroutineLauncher.launch(AppScopes.scope(), i0_2.b, block = AcknowledgeUnsyncedPurchases(purchases, this@PurchaseManager))
            }
        }

        CoroutineLauncher.launch(AppScopes.scope(), i0_2.b) {
            val dao = PurchaseDatabase.getInstance().purchaseDao()
            // A null DAO result ends the pass. A null report callback means outcomes surface only
            // through the stored records.
            for (purchaseInfo in dao.findByAcknowledged(true) ?: return@launch) {
                reportPurchase(purchaseInfo.purchase, purchaseInfo.timestamp, null)
            }
        }
    }

    fun acknowledgePurchase(purchase: Purchase, timestamp: Long, callback: (Boolean) -> Unit) {
        billingClient.acknowledgePurchase(purchase) { responseCode: Int ->
            val success = responseCode == 0
            // Success calls back at once. Failure first stores the purchase flagged
            // unacknowledged, then calls back within m_2.a.
            if (success) {
                callback(true)
            } else {
                CoroutineLauncher.launch(AppScopes.scope(), i0_2.b) {
                    PurchaseDatabase.getInstance().purchaseDao().insert(PurchaseInfo(purchase.orderId, purchase.originalJson, purchase.signature, timestamp, false))
                    CoroutineLauncher.withContext(m_2.a) {
                        callback(success)
                    }
                }
            }
        }
    }

    fun reportPurchase(purchase: Purchase, timestamp: Long, callback: DataCallback<Long>?) {
        val account: Account? = AccountHolder.UserDataInstance.getInstance().getAccount()
        if (account == null) {
            // Kept locally so that restorePurchases() can report it again later
            CoroutineLauncher.launch(AppScopes.scope(), i0_2.b) {
                PurchaseDatabase.getInstance().purchaseDao().insert(PurchaseInfo(purchase.orderId, purchase.originalJson, purchase.signature, timestamp, true))
            }
            // The insert is launched, not awaited, so auth handling may run before the record is
            // stored.
            LoginUtils.handleAuthError("bad_token")
            return
        }

        val productService = ServerLocator.getInstance().getProductService()
        productService.submitPurchase(account, timestamp, purchase.originalJson, createReportCallback(purchase, timestamp, callback))
    }

    /**
     * Success deletes the stored record, rebuilt from the same fields and timestamp. Error stores
     * it flagged acknowledged so restorePurchases() reports it again.
     */
    private fun createReportCallback(purchase: Purchase, timestamp: Long, callback: DataCallback<Long>?): DataCallback<Long> = object : DataCallback<Long> {
        override fun onSuccess(l: Long) {
            callback?.onSuccess(l)
            AccountHolder.UserDataInstance.getInstance().refresh()
            CoroutineLauncher.launch(AppScopes.scope(), i0_2.b) {
                PurchaseDatabase.getInstance().purchaseDao().delete(PurchaseInfo(purchase.orderId, purchase.originalJson, purchase.signature, timestamp, true))
            }
        }
        override fun onError(errorType: String, errorMsg: String) {
            CoroutineLauncher.launch(AppScopes.scope(), i0_2.b) {
                PurchaseDatabase.getInstance().purchaseDao().insert(PurchaseInfo(purchase.orderId, purchase.originalJson, purchase.signature, timestamp, true))
            }
            // When the auth handler returns true, the caller's onError is skipped, but the record
            // is still stored.
            if (LoginUtils.handleAuthError(errorType)) return
            callback?.onError(errorType, errorMsg)
        }
    }
}
