/*
 * Given a response code of 0, finishes a purchase by consuming it (opType 0) or acknowledging it
 * (opType 1 or 2) and reports the outcome through callback. Already-acknowledged purchases skip
 * the library call and complete directly on the main thread. Any other opType reports code 6, and
 * a nonzero incoming code is passed on unchanged.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase

internal class PurchaseResultHandler(private val opType: Int, private val manager: PurchaseApiManager, private val purchase: Purchase, private val callback: Function1<Int, Unit>): Function1<Int, Unit> {
    override fun invoke(responseCode: Int) {
        if (responseCode == 0) {
            when (opType) {
                0 -> {
                    val handler = ConsumeCodeForwarder(manager, callback)
                    // An acknowledged purchase is not sent to consumeAsync;
                    // PurchaseCompletionCallback completes it instead.
                    if (purchase.isAcknowledged) {
                        val completion = PurchaseCompletionCallback(handler, purchase)
                        manager.runOnMainThread(completion)
                    } else {
                        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                        val listener = ConsumeResultAdapter(manager, handler, purchase, 0)
                        // billingClient is asserted non-null, so this branch expects the client to
                        // exist once code 0 arrives.
                        manager.billingClient!!.consumeAsync(params, listener)
                    }
                }

                1, 2 -> {
                    val handler = AcknowledgeCodeForwarder(manager, callback)
                    if (purchase.isAcknowledged) {
                        val completion = SuccessPurchaseCallback(handler, purchase)
                        manager.runOnMainThread(completion)
                    } else {
                        val builder = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        val client = manager.billingClient!!
                        val params = builder.build()
                        // The same ConsumeResultAdapter type serves as the acknowledge listener,
                        // with flag 1 instead of 0.
                        val listener = ConsumeResultAdapter(manager, handler, purchase, 1)
                        client.acknowledgePurchase(params, listener)
                    }
                }

                else -> manager.runOnMainThread(object : Function0<Unit> {
                    override fun invoke() {
                        callback(6)
                    }
                })
            }
        } else {
            manager.runOnMainThread(object : Function0<Unit> {
                override fun invoke() {
                    callback(responseCode)
                }
            })
        }
    }
}
