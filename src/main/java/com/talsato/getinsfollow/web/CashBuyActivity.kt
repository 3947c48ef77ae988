/*
 * Shows a payment page in a WebView and returns the order id to the calling screen when it closes.
 * On a fresh start it reads the postData, orderId and buy_url extras, records a start time and
 * POSTs the data to the URL. After the activity is recreated, it restores the WebView's saved
 * history instead and sets startTime to 0. The hardware back button does nothing, so the screen is
 * closed through the header's back image listener or finish().
 */
package com.talsato.getinsfollow.web

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import web.cashbuy.CashBuyChromeClient
import web.cashbuy.CashBuyCloseListener
import web.cashbuy.CashBuyWebViewClient
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityCashBuyLayoutBinding
import com.talsato.getinsfollow.framwork.activity.BaseActivity
import app.log.CrashLogger

class CashBuyActivity : BaseActivity<ActivityCashBuyLayoutBinding>() {

    companion object {
        val DEFAULT_FLAG = 0
    }

    var startTime: Long = 0
    var restoreFlag = false
    /**
     * This is an alias for restoreFlag, so reading or writing either one uses the same field.
     */
    var restoredFromState
        get() = restoreFlag
        set(value) { restoreFlag = value }
    var orderId = ""
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var postData: ByteArray
    var buyUrl = ""

    override fun finish() {
        val intent = Intent()
        intent.putExtra("orderId", orderId)
        // Every way of closing returns result code 1001 with the current orderId.
        setResult(1001, intent)
        super.finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        header.setTitle(R.string.payment)
        header.backImage?.apply {
            setImageResource(R.drawable.top_back_icon)
            // The listener receives the saved state bundle, which is null on a fresh start.
            setOnClickListener(
                CashBuyCloseListener(
                    savedInstanceState,
                    this@CashBuyActivity
                )
            )
            visibility = View.VISIBLE
        }

        // Missing extras become empty strings, so an absent postData is sent as an empty body.
        postData = intent.getStringExtra("postData").orEmpty().toByteArray()
        orderId = intent.getStringExtra("orderId").orEmpty()
        buyUrl = intent.getStringExtra("buy_url").orEmpty()
        CrashLogger.logInfo("you-CashBuyActivity", "onCreate ,orderId=${orderId}")
        viewBinding.webView.settings.javaScriptEnabled = true
        viewBinding.webView.settings.domStorageEnabled = true
        viewBinding.webView.webViewClient = CashBuyWebViewClient(this)
        viewBinding.webView.webChromeClient = CashBuyChromeClient(this)
        // A null bundle means a fresh start, so the page is loaded with a POST. A non-null bundle
        // means the activity was recreated, so the WebView's history is restored and the POST is
        // not sent again.
        if (savedInstanceState == null) {
            restoreFlag = false
            startTime = System.currentTimeMillis()
            viewBinding.webView.postUrl(buyUrl, postData)
        } else {
            restoreFlag = true
            startTime = 0
            viewBinding.webView.restoreState(savedInstanceState)
        }
    }

    override fun onDestroy() {
        try {
            // Any exception from destroy is caught and ignored, so super.onDestroy still runs.
            viewBinding.webView.destroy()
        } catch (e: Throwable) {
        }
        super.onDestroy()
    }

    // Back presses are ignored on this screen
    override fun onBackPressed() {
        return
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the WebView's back/forward state into the bundle that onCreate later passes to
        // restoreState.
        viewBinding.webView.saveState(outState)
    }
}
