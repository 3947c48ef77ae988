package app.billing

import android.app.Activity
import android.os.Looper
import app.log.AppLogger
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.talsato.getinsfollow.GetinsFollow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scope.AppScopes

/**
 * Single shared instance through the private constructor and companion `instance`. It is the
 * target of the billing client callbacks below.
 */
class PurchaseApiManager private constructor() : PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * True while a bind is pending. Later callers only queue in mConnectListenerList and never
     * start a second bind.
     */
    var connecting = false

    var mConnectListenerList = ArrayList<(Int) -> Unit>()
    var billingClient: BillingClient? = null
    var purchaseListener: PurchaseListener? = null

    // Type of the purchase in progress (2 for subscriptions), -1 when none
    var mBuyType = -1

    /**
     * Calls back with 0 on the main thread when the client is already connected. Otherwise the
     * callback is queued, and every queued callback gets the one code passed to
     * `onBillingSetupFinished`.
     */
    fun connect(callback: (Int) -> Unit) {
        if (this.billingClient == null) {
            // A fresh client has no bind in flight, so any stale flag is cleared.
            connecting = false
            val context = GetinsFollow.context
            this.billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        }
        if (!this.billingClient!!.isReady) {
            AppLogger.logDebug("PurchaseApiManager", "BillingClient: Start connection...")
            // Queued before the connection starts so the immediate failure paths, which call
            // `onBillingSetupFinished`, still reach this callback.
            mConnectListenerList.add(callback)
            if (!connecting) {
                connecting = true
                // Holds `this`, so the setup result later comes back through
                // `onBillingSetupFinished`, also when no Play Store billing service is found.
                this.billingClient!!.startConnection(this)
            }

        } else
            runOnMainThread { callback(0) }
    }


    /**
     * Type 2 queries "subs" and any other type queries "inapp". If the connection fails, `cb` gets
     * the code with a null purchase.
     */
    fun launchPurchaseFlow(activity: Activity, sku: String, type: Int, cb: PurchaseListener) {
        connect { code ->
            if (code == 0) {
                val skus = listOf(sku)
                querySkuDetails(if (type == 2) "subs" else "inapp", skus, PurchaseFlowLambda(this, activity, type, cb))
            } else
                runOnMainThread { cb.onPurchaseResult(code, null) }
        }
    }

    fun queryPurchases(skuType: String, cb: (Int, List<Purchase>) -> Unit) {
        connect { code: Int ->
            if (code == 0) {
                val client = billingClient
                if (client != null) {
                    val callback = ProductQueryListener(this, cb, 0)
                    client.queryPurchasesAsync(skuType, callback)
                }
            } else {
                runOnMainThread {
                    cb(code, emptyList())
                }
            }
        }
    }

    /**
     * `connecting` is cleared first so a callback that calls `connect` again can start a new bind.
     * The list is cleared only after every queued callback has run.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        AppLogger.logDebug("PurchaseApiManager", "onBillingSetupFinished: " + result.responseCode)
        this.connecting = false
        runOnMainThread {
            for (element in mConnectListenerList) {
                element(result.responseCode)
            }
            mConnectListenerList.clear()
        }
    }

    /**
     * An empty `skus` list reports code 6 with an empty list without connecting. The list is
     * copied before use.
     */
    fun querySkuDetails(skuType: String, skus: List<String>, cb: (Int, List<SkuDetails>) -> Unit) {
        if (!skus.isEmpty()) {
            connect { code: Int ->
                if (code == 0) {
                    val skuList = ArrayList(skus)
                    val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuList).build()
                    val client = billingClient!!
                    val listener = ProductQueryListener(this, cb, 1)
                    client.querySkuDetailsAsync(params, listener)
                } else {
                    runOnMainThread {
                        cb(
                            code,
                            ArrayList()
                        )
                    }
                }
            }
        } else
            runOnMainThread { cb(6, ArrayList()) }
    }

    /**
     * Only logs. The next `connect` checks `isReady` on the client again.
     */
    override fun onBillingServiceDisconnected() {
        AppLogger.logDebug("PurchaseApiManager", "onBillingServiceDisconnected")
    }

    /**
     * Ignored while `mBuyType` is negative, meaning no purchase flow is in progress. Only
     * `purchases[0]` is handled.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val code: Int = billingResult.responseCode
        val msg: String = billingResult.debugMessage
        AppLogger.logDebug("PurchaseApiManager", "onPurchasesUpdated: $code $msg")
        // A result code of 0 with a null or empty list is reported as code 6.
        if (mBuyType < 0)
            return

        if (code == 0) {
            if (purchases == null || purchases.isEmpty()) {
                AppLogger.logDebug("PurchaseApiManager", "onPurchasesUpdated: null purchase list")
                runOnMainThread { purchaseListener?.onPurchaseResult(6, null) }
            } else {
                AppLogger.logDebug("PurchaseApiManager", "onPurchasesUpdated mBuyType: $mBuyType")
                when (mBuyType) {
                    0 -> {
                        val purchase = purchases[0]
                        val listener = purchaseListener
                        // `purchaseListener` is read once, so a listener set later does not
                        // receive this result.
                        runOnMainThread(CallbackCancelRunner(listener))
                        // An unacknowledged purchase is consumed.
                        // Otherwise success is reported directly.
                        if (purchase.isAcknowledged) {
                            runOnMainThread(PurchaseSuccessRunner(listener, purchase))
                        } else {
                            // Consume the purchase
                            val param = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                            billingClient!!.consumeAsync(param, PurchaseListenerAdapter(this, listener, purchase, 0))
                        }
                    }
                    1, 2 -> {
                        val purchase = purchases[0]
                        val listener = purchaseListener
                        runOnMainThread(PurchaseDismissNotifier(listener))
                        // Types 1 and 2 acknowledge instead of consuming when the purchase is not
                        // acknowledged yet.
                        if (!purchase.isAcknowledged) {
                            // Acknowledge the purchase
                            val client = billingClient!!
                            val param = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                            client.acknowledgePurchase(param, PurchaseListenerAdapter(this, listener, purchase, 1))
                        } else {
                            runOnMainThread(PurchaseCompletionNotifier(listener, purchase))
                        }
                    }
                    else -> {
                        runOnMainThread { purchaseListener?.onPurchaseResult(6, null) }
                    }
                }
            }
        } else {
            runOnMainThread { purchaseListener?.onPurchaseResult(code, null) }
        }
        // Reset after every handled update, so updates with no flow in progress are dropped.
        mBuyType = -1
    }

    /**
     * Type 0 consumes the purchase, types 1 and 2 acknowledge it. `cb` gets the response code on
     * the main thread.
     */
    fun consume(type: Int, purchase: Purchase, cb: (Int) -> Unit) {
        connect(PurchaseResultHandler(type, this, purchase, cb))
    }

    fun acknowledgePurchase(purchase: Purchase, cb: (Int) -> Unit) = consume(1, purchase, cb)

    /**
     * Ends the connection. The next `connect` builds a new client.
     */
    fun onDestroy() {
        billingClient?.endConnection()
        billingClient = null
    }

    companion object {
        val instance = PurchaseApiManager()
    }

    /** The name the consume and acknowledge code forwarders call runOnMainThread under. */
    fun runCallback(action: () -> Unit) = runOnMainThread(action)

    /**
     * Runs inline on the main thread and otherwise posts to Dispatchers.Main. Callbacks therefore
     * always run on the main thread, though posted ones run later.
     */
    fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else
            AppScopes.scope().launch(Dispatchers.Main) {
                action()
            }
    }


    interface PurchaseListener {
        /**
         * Default is a no-op, so implementers only need `onPurchaseResult`.
         */
        fun onPurchaseDismissed() {}

        fun onPurchaseResult(responseCode: Int, purchase: Purchase?)
    }
}
