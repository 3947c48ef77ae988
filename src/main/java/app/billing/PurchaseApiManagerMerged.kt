// The class as first written: it inlines Play Billing 4.0.0 BillingClientImpl internals
// (startConnection, queryPurchasesAsync, querySkuDetailsAsync). Left out of the build (library
// internals); the compiled PurchaseApiManager.kt beside this file does the same on the public API.
package app.billing

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.os.Looper
import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.a_2
import com.android.billingclient.api.c_2
import com.android.billingclient.api.d_2
import com.android.billingclient.api.e_2
import com.android.billingclient.api.h_2
import com.android.billingclient.api.i_2
import com.android.billingclient.api.k_2
import com.android.billingclient.api.l_2
import com.android.billingclient.api.m_2
import com.android.billingclient.api.n_2
import com.android.billingclient.api.o_2
import com.android.billingclient.api.q_2
import com.android.billingclient.api.s_2
import com.android.billingclient.api.t_2
import com.android.billingclient.api.v_2
import com.android.billingclient.api.w_2
import com.talsato.getinsfollow.GetinsFollow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.AppLogger
import scope.AppScopes
import y6.k4_2

/**
 * Single shared instance through the private constructor and companion `instance`. It is the
 * target of the l_2 and e_2 callbacks `c`, `f` and `a` below.
 */
class PurchaseApiManager private constructor() : l_2, e_2 {
    /**
     * True while a bind is pending. Later callers only queue in mConnectListenerList and never
     * start a second bind.
     */
    var connecting = false

    var mConnectListenerList = ArrayList<(Int) -> Unit>()
    var billingClient: c_2? = null
    var purchaseListener: PurchaseListener? = null

    // Type of the purchase in progress (2 for subscriptions), -1 when none
    var mBuyType = -1

    /**
     * Calls back with 0 on the main thread when the client is already connected. Otherwise the
     * callback is queued, and every queued callback gets the one code passed to `c`. Throws when
     * no application context is available.
     */
    fun connect(callback: (Int) -> Unit) {
        if (this.billingClient == null) {
            // A fresh client has no bind in flight, so any stale flag is cleared.
            connecting = false
            val context = GetinsFollow.appContext()
                ?: throw IllegalArgumentException("Please provide a valid Context.")
            this.billingClient = d_2(true, context, this)
        }
        if (!this.billingClient!!.c()) {
            AppLogger.logDebug("PurchaseApiManager", "BillingClient: Start connection...")
            // Queued before the state checks so the immediate failure paths, which call `c`, still
            // reach this callback.
            mConnectListenerList.add(callback)
            if (!connecting) {
                connecting = true
                val client = this.billingClient!! as d_2
                if (client.c()) {
                    w6.i_2.e("BillingClient", "Service connection is valid. No need to re-initialize.")
                    c(t_2.k)
                } else if (client.a == 1) {
                    w6.i_2.f("BillingClient", "Client is already in the process of connecting to billing service.")
                    c(t_2.d)
                } else if (client.a == 3) {
                    w6.i_2.f(
                        "BillingClient",
                        "Client was already closed and can't be reused. Please create another instance."
                    )
                    c(t_2.l)
                } else {
                    // Register the purchases receiver and bind to the Play Store billing service
                    client.a = 1
                    val manager = client.d
                    val receiver = manager.o as w_2
                    val receiverContext = manager.n as Context
                    val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                    // `receiver.b` keeps the receiver from being registered twice across
                    // reconnects.
                    if (!receiver.b) {
                        receiverContext.registerReceiver(receiver.c.o as w_2, filter)
                        receiver.b = true
                    }
                    w6.i_2.e("BillingClient", "Starting in-app billing setup.")
                    // Holds `this`, so the setup result later comes back through `c`.
                    client.g = s_2(client, this)
                    val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                    intent.setPackage("com.android.vending")
                    val services: List<ResolveInfo>? = client.e.packageManager.queryIntentServices(intent, 0)
                    if (services != null && !services.isEmpty()) {
                        val serviceInfo = services[0].serviceInfo
                        if (serviceInfo != null) {
                            val packageName = serviceInfo.packageName
                            val name = serviceInfo.name
                            // Binds only to a service that the Play Store package itself declares.
                            if ("com.android.vending" == packageName && name != null) {
                                val component = ComponentName(packageName, name)
                                val bindIntent = Intent(intent)
                                bindIntent.component = component
                                bindIntent.putExtra("playBillingLibraryVersion", client.b)
                                if (client.e.bindService(bindIntent, client.g, 1)) {
                                    w6.i_2.e("BillingClient", "Service was bonded successfully.")
                                    // The setup result arrives later through `c`. `connecting`
                                    // stays true until then.
                                    return
                                }
                                w6.i_2.f("BillingClient", "Connection to Billing service is blocked.")
                            } else {
                                w6.i_2.f("BillingClient", "The device doesn't have valid Play Store.")
                            }
                        }
                    }
                    client.a = 0
                    w6.i_2.e("BillingClient", "Billing service unavailable on device.")
                    // All queued callbacks receive this code, and `connecting` is cleared.
                    c(t_2.c)
                }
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
                querySkuDetails(if (type == 2) "subs" else "inapp", skus, PurchaseFlowLauncher(this, activity, type, cb))
            } else
                runOnMainThread { cb.onPurchaseResult(code, null) }
        }
    }

    /**
     * Every failure reports w6.b_2.q. If `h` returns null, the code comes from `clientImpl.f()`.
     */
    fun queryPurchases(skuType: String, cb: (Int, List<Purchase>) -> Unit) {
        connect { code: Int ->
            if (code == 0) {
                val client = billingClient
                if (client != null) {
                    val callback = ProductQueryListener(this, cb, 0)
                    val clientImpl = client as d_2
                    if (!clientImpl.c()) {
                        callback.d(t_2.l, w6.b_2.q)
                    } else if (TextUtils.isEmpty(skuType)) {
                        w6.i_2.f("BillingClient", "Please provide a valid product type.")
                        callback.d(t_2.g, w6.b_2.q)
                    } else if (clientImpl.h(
                            o_2(clientImpl, skuType, callback), 30000L,
                            q_2(callback as k_2), clientImpl.d()
                        ) == null
                    ) {
                        callback.d(clientImpl.f(), w6.b_2.q)
                    }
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
    override fun c(result: h_2) {
        AppLogger.logDebug("PurchaseApiManager", "onBillingSetupFinished: " + result.a)
        this.connecting = false
        runOnMainThread {
            for (element in mConnectListenerList) {
                element(result.a)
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
                    if (skuType == null) {
                        throw IllegalArgumentException("SKU type must be set")
                    }
                    val params = m_2()
                    params.a = skuType
                    params.b = skuList
                    val client = billingClient!!
                    val listener = ProductQueryListener(this, cb, 1)
                    val clientImpl = client as d_2
                    if (!clientImpl.c()) {
                        listener.e(t_2.l, null)
                    } else {
                        val type = params.a
                        val skuNames = params.b
                        if (!TextUtils.isEmpty(type)) {
                            if (skuNames != null) {
                                val skuItems = ArrayList<v_2>()
                                for (n in skuNames as List<String>) {
                                    // One blank SKU throws and aborts the whole query.
                                    if (TextUtils.isEmpty(n)) {
                                        throw IllegalArgumentException("SKU must be set.")
                                    }
                                    skuItems.add(v_2(n))
                                }
                                if (clientImpl.h(
                                        k4_2(clientImpl, type, skuItems, listener), 30000L,
                                        q_2(listener as n_2), clientImpl.d()
                                    ) == null
                                ) {
                                    listener.e(clientImpl.f(), null)
                                }
                            } else {
                                w6.i_2.f(
                                    "BillingClient",
                                    "Please fix the input params. The list of SKUs can't be empty - set SKU list or SkuWithOffer list."
                                )
                                listener.e(t_2.e, null)
                            }
                        } else {
                            w6.i_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.")
                            listener.e(t_2.f, null)
                        }
                    }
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
     * Only logs. The next `connect` checks `c()` on the client again.
     */
    override fun f() {
        AppLogger.logDebug("PurchaseApiManager", "onBillingServiceDisconnected")
    }

    /**
     * Ignored while `mBuyType` is negative, meaning no purchase flow is in progress. Only
     * `purchases[0]` is handled.
     */
    override fun a(billingResult: h_2, purchases: List<Purchase>?) {
        val code: Int = billingResult.a
        val msg: String = billingResult.b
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
                        // When `purchase.c()` is false, the purchase is consumed through `b()`.
                        // Otherwise success is reported directly.
                        if (purchase.c()) {
                            runOnMainThread(PurchaseSuccessRunner(listener, purchase))
                        } else {
                            // Consume the purchase
                            val token = purchase.b() ?: throw IllegalArgumentException("Purchase token must be set")
                            val param = i_2()
                            param.a = token
                            billingClient!!.b(param, PurchaseListenerAdapter(this, listener, purchase, 0))
                        }
                    }
                    1, 2 -> {
                        val purchase = purchases[0]
                        val listener = purchaseListener
                        runOnMainThread(ConnectionReadyAction(listener))
                        // Types 1 and 2 acknowledge through `a()` instead of consuming when
                        // `purchase.c()` is false.
                        if (!purchase.c()) {
                            // Acknowledge the purchase
                            val builder = a_2.a_3()
                            builder.a = purchase.b()
                            val client = billingClient!!
                            val token = builder.a ?: throw IllegalArgumentException("Purchase token must be set")
                            val param = a_2()
                            param.a = token
                            client.a(param, PurchaseListenerAdapter(this, listener, purchase, 1))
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

    companion object {
        val instance = PurchaseApiManager()
    }

    /**
     * Runs inline on the main thread and otherwise posts to Dispatchers.Main. Callbacks therefore
     * always run on the main thread, though posted ones run later.
     */
    fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else
            AppScopes.defaultScope().launch(Dispatchers.Main) {
                action()
            }
    }


    interface PurchaseListener {
        /**
         * Default is a no-op, so implementers only need `onPurchaseResult`.
         */
        fun onPurchaseConfirmation() {}

        fun onPurchaseResult(responseCode: Int, purchase: Purchase?)
    }
}
