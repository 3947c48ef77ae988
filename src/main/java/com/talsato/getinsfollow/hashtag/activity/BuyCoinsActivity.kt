/*
 * Runs the coin store screen: it lists products from ProductListManager, starts a billing flow
 * when one is tapped, and reports the returned purchase through PurchaseManager. The activity
 * listens for product list changes from onCreate to onDestroy and reloads the adapter on each one.
 * Each purchase result goes either to consumePurchase or to showPurchaseError, which picks one of
 * four failure dialogs from the error text and code. Retry buttons reuse pendingPurchase and
 * product, which onCoinsClick sets.
 */
package com.talsato.getinsfollow.hashtag.activity

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.billingclient.api.Purchase
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityBuyCoinsLayoutBinding
import com.talsato.getinsfollow.feedback.FeedbackActivity
import com.talsato.getinsfollow.framwork.activity.BaseMVPActivity
import com.talsato.getinsfollow.hashtag.presenter.BuyCoinsPresenter

import app.billing.ListenerRegistrationLambda
import app.billing.ListenerRemovalLambda
import app.billing.ProductListManager
import app.billing.PurchaseApiManager
import app.billing.PurchaseManager

import app.data.Product

import app.dialog.ConfirmDialog
import app.dialog.LoadingDialog
import app.dialog.setCancel
import app.dialog.setSure

import app.adapter.BuyCoinsAdapter

import callback.ConsumeCallback
import callback.ConsumeRetryCallback
import callback.PayFailDismissListener

import app.presenter.async.PresenterView

import app.threading.MainThread

import account.check.LoginUtils

class BuyCoinsActivity : BaseMVPActivity<ActivityBuyCoinsLayoutBinding, BuyCoinsPresenter>(), PresenterView,
    BuyCoinsAdapter.BuyCoinsListener, ProductListManager.Listener {

    companion object {

        /**
         * Shared by the first report after a successful purchase and by the consume retry buttons;
         * the result goes to a ConsumeCallback bound to the given activity.
         */
        fun consumePurchase(activity: BuyCoinsActivity, purchase: Purchase, product: Product) {
            PurchaseManager.instance.reportPurchase(purchase, product.productId, ConsumeCallback(activity))
        }
    }

    lateinit var mAdapter: BuyCoinsAdapter
    /**
     * Last purchase returned by billing, kept so the retry dialogs can report it again; nothing
     * here clears it once set.
     */
    var pendingPurchase: Purchase? = null
    /**
     * Product of the latest tap; retry paths read it together with pendingPurchase.
     */
    var product: Product? = null
    /**
     * Holds the one loading dialog this activity tracks, so an error dialog can dismiss it before
     * showing.
     */
    var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        header.setTitle(R.string.store)
        header.showBackButton(R.drawable.top_back_icon)
        mAdapter = BuyCoinsAdapter(this, this)
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = mAdapter
        // Registers this activity for product list updates on the main thread.
        MainThread.runOnMainThread(ListenerRegistrationLambda(this, true))
    }

    override
    fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate, also on the main thread, so the destroyed
        // activity stops receiving onChanged.
        MainThread.runOnMainThread(ListenerRemovalLambda(this))
    }

    override
    fun onCoinsClick(product: Product) {
        this.product = product
        PurchaseManager.instance
            .launchPurchase(
                this, product.gpProductId, product.productId,
                object : PurchaseApiManager.PurchaseListener {
                    // Code 0 means success here. A purchase with any other code is still kept and
                    // routed as a network failure with purCode 0, which leads to the acknowledge
                    // retry dialog; without a purchase, either code ends in the payment failure
                    // dialog through purCode -1.
                    override fun onPurchaseResult(code: Int, purchase: Purchase?) {
                        if (code == 0) {
                            if (purchase != null) {
                                pendingPurchase = purchase
                                consumePurchase(this@BuyCoinsActivity, purchase, product)
                            } else {
                                showPurchaseError(exceptionMsg = "", purCode = -1)
                            }
                        } else {
                            if (purchase != null) {
                                pendingPurchase = purchase
                                showPurchaseError(exceptionMsg = "network_exception", purCode = 0)
                            } else {
                                showPurchaseError(exceptionMsg = "", purCode = -1)
                            }
                        }
                    }

                    // A loading dialog is shown once the billing flow is dismissed;
                    // showPurchaseError dismisses it again.
                    override fun onPurchaseDismissed() {
                        showLoadingDialog()
                    }
                }
            )
    }

    /**
     * Dismisses any loading dialog already shown first, so repeated calls leave only the newest
     * one on screen and tracked.
     */
    fun showLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
        val dialog = LoadingDialog(this)
        dialog.show()
        loadingDialog = dialog
    }

    fun showPurchaseError(exceptionMsg: String, purCode: Int) {
        // A bad-token message is handled by LoginUtils and ends here, leaving the loading dialog
        // as it is.
        if (LoginUtils.handleBadTokenError(exceptionMsg)) return
        loadingDialog?.dismiss()
        loadingDialog = null
        // purCode 2 selects dialogs whose retry calls consumePurchase again; any other code
        // selects the acknowledge retry or the plain payment failure dialog. Example: onCoinsClick
        // passes ("network_exception", 0) for a failed code with a purchase, so the acknowledge
        // retry dialog below is shown.
        if (purCode == 2) {
            if (exceptionMsg == "network_exception") {
                val dialog = ConfirmDialog(this)
                dialog.setTitleRes(R.string.failed)
                dialog.setDescription(R.string.network_exception_tip)
                dialog.setCancel(R.string.retry) {
                    it.dismiss()
                    // Retry does nothing when no purchase has been kept.
                    if (pendingPurchase != null) {
                        showLoadingDialog()
                        consumePurchase(this, pendingPurchase!!, product!!)
                    }
                }
                dialog.setCloseListener({ it.dismiss() })
                dialog.show()
            } else {
                val dialog = ConfirmDialog(this)
                dialog.setTitleRes(R.string.failed)
                dialog.setDescription(R.string.order_submit_fail_desc)
                dialog.setCancel(R.string.support) {
                    it.dismiss()
                    startActivity(Intent(this, FeedbackActivity::class.java))
                }
                dialog.setSure(R.string.retry) {
                    it.dismiss()
                    if (pendingPurchase != null) {
                        showLoadingDialog()
                        consumePurchase(this, pendingPurchase!!, product!!)
                    }
                }
                dialog.setCloseListener({ it.dismiss() })
                dialog.show()
            }
        } else {
            if (exceptionMsg == "network_exception") {
                val dialog = ConfirmDialog(this)
                dialog.setTitleRes(R.string.failed)
                dialog.setDescription(R.string.network_exception_tip)
                dialog.setCancel(R.string.retry) { dialog1 ->
                    dialog1.dismiss()
                    val purchase = pendingPurchase
                    if (purchase != null) {
                        val retryProduct = product!!
                        showLoadingDialog()
                        pendingPurchase = purchase
                        // This retry acknowledges instead of consuming, and its
                        // ConsumeRetryCallback gets the purchase and product directly rather than
                        // reading the fields later.
                        PurchaseManager.instance.acknowledgePurchase(
                            purchase, retryProduct.productId,
                            ConsumeRetryCallback(this, purchase, retryProduct)
                        )
                    }
                }
                dialog.setCloseListener({ it.dismiss() })
                dialog.show()
            } else {
                ConfirmDialog(this)
                    .apply {
                        setTitleRes(R.string.failed)
                        setDescription(R.string.pay_fail_desc)
                        // No retry is offered; the only button is OK, handled by
                        // PayFailDismissListener.
                        setCancel(R.string.ok, listener = PayFailDismissListener)
                        show()
                    }
            }
        }
    }

    override fun onChanged() {
        // Each change notification replaces the adapter's items with the current pendingProducts
        // list.
        mAdapter.setItems(ProductListManager.pendingProducts)
    }
}
