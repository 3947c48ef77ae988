/*
 * Hosts a WebView that loads the web function URL and gives the page a JavaScript bridge for
 * Google Play product queries, purchases and consumption, a cash-buy screen and an image picker.
 * Most answers go back to the page through evaluateJavascript calls to page functions, each
 * passing one Base64-encoded JSON string built by AndroidToWeb. Billing calls are asynchronous, so
 * product queries and consumption collect callback results in shared local lists and answer once
 * every expected result is in. onCreate must run first, because it sets up the WebView clients and
 * registers both activity result launchers that later calls rely on.
 */
package com.talsato.getinsfollow.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

import account.ServerLocator

import app.billing.PurchaseApiManager
import app.jsbridge.AndroidToWeb
import app.jsbridge.JsBridge
import app.log.CrashLogger

import bridge.BridgeCallback

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityWebLayoutBinding
import com.talsato.getinsfollow.framwork.activity.BaseActivity

import org.json.JSONArray as JsonArray
import org.json.JSONObject as JsonObject

import model.GpConsumeResult
import model.GpPurchase

import okhttp3.OkHttpClient
import okhttp3.Request

import web.cashbuy.WebActivityResultHandler

/**
 * Passed to JsBridge as its callback target and to launchPurchaseFlow as the purchase listener, so
 * page requests and billing outcomes both arrive here.
 */
class WebActivity : BaseActivity<ActivityWebLayoutBinding>(), BridgeCallback,
    PurchaseApiManager.PurchaseListener {

    companion object {
        /**
         * Used only as the start index when the proxy marker is cut off a URL.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Both launchers stay null until onCreate registers them, and callers use ?.launch, so a call
     * made earlier does nothing.
     */
    private var cashBuyLauncher: ActivityResultLauncher<Intent>? = null
    private var imagePickerLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Public and set by the chrome client when the page opens a file chooser; onPermissionsResult
     * sends an error to it and clears it if a permission is denied.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Read once when the activity is built; its host decides which navigations stay inside the
     * WebView.
     */
    private val homeUrl: String = ServerLocator.server.configService.getWebFunctionUrl()
    private val purchaseApiManager = PurchaseApiManager.instance
    private val filePermissionRequestCode = 10000

    /**
     * Calls a page function named from the suffix; for example, suffix "A" runs
     * setNetworkRequestResultA('<base64 json>'), with the payload inside single quotes.
     */
    override fun sendNetworkResult(jsonObject: JsonObject, funcSuffix: String) {
        mViewContainer.webView.evaluateJavascript(
            "javascript:setNetworkRequestResult"
                    + funcSuffix
                    + "('" + AndroidToWeb.getInstance().encodeJsonToBase64(jsonObject) + "')", null
        )
    }

    override fun queryProductDetails(map: HashMap<Int, ArrayList<String>>) {
        // Keys 0 and 1 hold in-app SKUs, key 2 holds subscription SKUs.
        val iapSkuList = map[0]
        val iapManagedSkuList = map[1]
        val subsSkuList = map[2]
        val validSkuList = arrayListOf<String>()
        if (!iapSkuList.isNullOrEmpty()) {
            validSkuList.addAll(iapSkuList)
        }
        if (!iapManagedSkuList.isNullOrEmpty()) {
            validSkuList.addAll(iapManagedSkuList)
        }
        // Each flag starts true when its list is empty, so the other query's callback can send on
        // its own. For example, with only subscription SKUs the in-app flag is already true and
        // the SUBS callback sends at once. If both lists are empty, no query runs and nothing is
        // sent.
        var iapQueryDone = validSkuList.isEmpty()
        var subsQueryDone =
            subsSkuList.isNullOrEmpty()
        // Shared by both callbacks; whichever finishes second sends the combined in-app and
        // subscription details.
        val skuDetailsList = arrayListOf<SkuDetails>()
        if (validSkuList.isNotEmpty()) {
            purchaseApiManager.querySkuDetails(
                BillingClient.SkuType.INAPP,
                validSkuList
            ) { _, list ->
                skuDetailsList.addAll(list)
                iapQueryDone = true
                if (subsQueryDone) {
                    AndroidToWeb.getInstance().sendProductInfo(
                        mViewContainer.webView,
                        skuDetailsList
                    )
                }
            }
        }
        if (!subsSkuList.isNullOrEmpty()) {
            purchaseApiManager.querySkuDetails(
                BillingClient.SkuType.SUBS,
                subsSkuList
            ) { _, list ->
                skuDetailsList.addAll(list)
                subsQueryDone = true
                if (iapQueryDone) {
                    AndroidToWeb.getInstance().sendProductInfo(
                        mViewContainer.webView,
                        skuDetailsList
                    )
                }
            }
        }
    }

    /**
     * Reports "ok" only when the code is OK and a purchase is present. Otherwise it reports "fail"
     * with error.type set to the code, and adds purchase_info when a purchase exists; OK with a
     * null purchase becomes a fail of type 0.
     */
    override fun onPurchaseResult(code: Int, purchase: Purchase?) {
        mViewContainer.webView.evaluateJavascript(
            "javascript:setGpPurchaseState('"
                    + AndroidToWeb.getInstance().encodeJsonToBase64(JsonObject().apply {
                        if (code == BillingClient.BillingResponseCode.OK && purchase != null) {
                            put("status", "ok")
                            put("purchase_info", purchase.originalJson)
                        } else {
                            put("status", "fail")
                            put("error", JsonObject().apply {
                                put("type", code)
                            })
                            purchase?.run {
                                put("purchase_info", purchase.originalJson)
                            }
                        }
                    })
                    + "')", null
        )
    }

    /**
     * Matches each page purchase to a queried Play purchase by orderId. Matched purchases are
     * consumed asynchronously, and unmatched ones get a status from queryResult right away. Each
     * outcome is added to resultList, and checkSize sends the report once the list holds as many
     * entries as there are page purchases.
     */
    fun consumePurchases(
        inappSubsPurchaseList: ArrayList<Purchase>,
        gpPurchaseList: List<GpPurchase>,
        queryResult: Int,
    ) {
        val resultList = arrayListOf<GpConsumeResult>()
        val gpPurchaseSize = gpPurchaseList.size

        fun checkSize() {
            if (gpPurchaseSize <= resultList.size) {
                notifyConsumeResult(resultList, gpPurchaseSize)
            }
        }

        // With no page purchases, checkSize sees 0 <= 0 and sends an empty consume_result at once.
        if (gpPurchaseSize <= 0) {
            checkSize()
        } else {
            for (gpPurchase in gpPurchaseList) {
                var isFind = false
                for (purchase in inappSubsPurchaseList) {
                    val orderId =
                        gpPurchase.purchaseJson.optString("orderId")
                    if (orderId == purchase.orderId) {
                        isFind = true
                        purchaseApiManager.consume(gpPurchase.type, purchase) { result ->
                            // 0 when consumed, -1 on failure
                            val status = if (result == 0) {
                                0
                            } else {
                                -1
                            }
                            resultList.add(GpConsumeResult(status, purchase.originalJson))
                            checkSize()
                        }
                    }
                }
                if (!isFind) {
                    // Type 2 marks a subscription
                    val status = when (queryResult) {
                        0 -> {
                            if (gpPurchase.type == 2) {
                                -1
                            } else {
                                -2
                            }
                        }
                        1 -> {
                            if (gpPurchase.type != 2) {
                                -1
                            } else {
                                -2
                            }
                        }
                        2 -> {
                            -1
                        }
                        else -> {
                            -2
                        }
                    }
                    resultList.add(GpConsumeResult(status, gpPurchase.purchaseJson.toString()))
                    checkSize()
                }
            }
        }
    }

    /**
     * Repeats the size check, then sends {consume_result:[{consume_state, purchase_info}, ...]} to
     * consumeGpProductComplete.
     */
    private fun notifyConsumeResult(resultList: List<GpConsumeResult>, gpPurchaseSize: Int) {
        if (gpPurchaseSize <= resultList.size) {
            mViewContainer.webView.evaluateJavascript(
                "javascript:consumeGpProductComplete('" + AndroidToWeb.getInstance()
                    .encodeJsonToBase64(JsonObject().apply {
                        put("consume_result", JsonArray().apply {
                            for (result in resultList) {
                                put(JsonObject().apply {
                                    put("consume_state", result.consumeState)
                                    put("purchase_info", result.purchaseInfo)
                                })
                            }
                        })
                    }) + "')", null
            )
        }
    }

    /**
     * An empty list goes straight to consumePurchases with queryResult 3, which sends an empty
     * result immediately.
     */
    override fun consumeGpPurchases(list: List<GpPurchase>) {
        if (list.isEmpty()) {
            consumePurchases(arrayListOf(), list, 3)
            return
        }

        val inAppPurchaseList = arrayListOf<GpPurchase>()
        val subsPurchaseList = arrayListOf<GpPurchase>()
        for (gpPurchase in list) {
            // Type 2 goes to the subscription list, and every other type counts as in-app.
            if (gpPurchase.type == 2) {
                subsPurchaseList.add(gpPurchase)
            } else {
                inAppPurchaseList.add(gpPurchase)
            }
        }

        val isInappEmpty = inAppPurchaseList.isEmpty()
        val isSubsEmpty = subsPurchaseList.isEmpty()
        val inappSubsPurchaseList = arrayListOf<Purchase>()

        // Queries INAPP first unless every purchase is a subscription, in which case the one query
        // is SUBS.
        purchaseApiManager.queryPurchases(if(isInappEmpty) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP) { result, purchases ->
            val isSuccess = result == BillingClient.BillingResponseCode.OK
            if(isSuccess) {
                inappSubsPurchaseList.addAll(purchases)
            }

            // When both kinds are present, a second SUBS query is handed to PurchaseCallback with
            // the shared Purchase list, this activity, the full page list and the first query's
            // success flag.
            if (!isInappEmpty && !isSubsEmpty) {
                purchaseApiManager.queryPurchases(BillingClient.SkuType.SUBS, PurchaseCallback(inappSubsPurchaseList, this, list, isSuccess))
            } else {
                // Only one query was needed, so 3 marks that it succeeded and 2 that it failed.
                val queryResult = if(isSuccess) {
                    3
                } else {
                    2
                }
                consumePurchases(inappSubsPurchaseList, list, queryResult)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the header's back and right icons.
        header.backImage?.visibility = View.GONE
        header.rightImage?.visibility = View.GONE
        // The page needs DOM storage and JavaScript enabled for the bridge to work.
        mViewContainer.webView.settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            allowFileAccess = true
        }
        // The bridge is exposed to page scripts as window.android.
        mViewContainer.webView.addJavascriptInterface(JsBridge(this), "android")
        mViewContainer.webView.webViewClient = object : WebViewClient() {

            // WebView calls this off the UI thread, which is why the blocking OkHttp execute is
            // made here. Any exception, or a null response, falls back to WebView's own loading.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                var response: WebResourceResponse? = null
                val url = request?.url?.toString()
                val headers = request?.requestHeaders
                val method = request?.method ?: ""
                try {
                    CrashLogger.logDebug("getNewResponse", "url: $url")
                    if (method.equals("Get", ignoreCase = true) && !url.isNullOrEmpty() && url.contains(
                            "is_proxy=true"
                        )) {
                        // A trailing is_proxy=true asks for the page to be fetched natively without that marker
                        val endIndex = url.length - "is_proxy=true".length
                        val suffixUrl = url.substring(endIndex, url.length)
                        if (suffixUrl == "is_proxy=true") {
                            val newUrl = url.substring(
                                startIndex = DEFAULT_INDEX,
                                endIndex = endIndex - 1
                            )
                            CrashLogger.logDebug("getNewResponse", "newUrl: $newUrl")
                            // A new client is built for each proxied request, and the WebView's
                            // request headers are copied onto it.
                            val client = OkHttpClient()
                            val newRequestBuilder = Request.Builder()
                            newRequestBuilder.url(newUrl)
                            headers?.forEach {
                                newRequestBuilder.addHeader(it.key, it.value)
                            }
                            val networkResponse = client.newCall(newRequestBuilder.build()).execute()
                            if (networkResponse.isSuccessful) {
                                var mimeType = networkResponse.header(
                                    "Content-Type",
                                    networkResponse.body?.contentType()?.toString()
                                )
                                // A header such as "text/html; charset=UTF-8" is cut to
                                // "text/html", because WebResourceResponse takes the MIME type and
                                // the encoding separately; the charset comes from the body's
                                // content type, or utf-8 if none is given.
                                if (mimeType?.contains("text/html", ignoreCase = true) == true) {
                                    mimeType = "text/html"
                                }
                                // The open body stream is handed to WebView to read. An
                                // unsuccessful response is closed instead, and response stays
                                // null.
                                response = WebResourceResponse(
                                    mimeType,
                                    networkResponse.body?.contentType()?.charset()?.name() ?: "utf-8",
                                    networkResponse.body?.source()?.inputStream()
                                )
                            } else {
                                networkResponse.close()
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }
                return response ?: super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A request with no URL falls through to super. Every other request returns true,
                // whether it is opened externally or loaded into this view.
                return request?.url?.let {
                    // Only the web app's own host loads here, beside the JS bridge; other sites open in the browser.
                    if (it.host != Uri.parse(homeUrl).host) {
                        startActivity(Intent(Intent.ACTION_VIEW, it))
                        return true
                    }
                    view?.loadUrl(it.toString())
                    return true
                } ?: super.shouldOverrideUrlLoading(view, request)
            }
        }
        mViewContainer.webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Keeps the page's callback so the result or an error can be sent back later;
                // returning true tells WebView the app will answer through it.
                this@WebActivity.filePathCallback = filePathCallback
                // Both storage permissions are needed before the picker opens. Otherwise the
                // request shows the rationale string, and its outcome comes to
                // onPermissionsResult.
                if (hasPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    openImagePicker()
                } else {
                    requestPermissions(
                        filePermissionRequestCode,
                        getString(R.string.feedback_permission_info),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
                return true
            }
        }
        // Loaded after both clients are set, so the first page already goes through them.
        mViewContainer.webView.loadUrl(homeUrl)
        // registerForActivityResult has to be called before the activity is started. The two
        // handlers differ only by their second argument: 0 for cash buy and 1 for the image
        // picker.
        cashBuyLauncher = registerForActivityResult(
            StartActivityForResult(),
            WebActivityResultHandler(this, 0)
        )
        imagePickerLauncher = registerForActivityResult(
            StartActivityForResult(),
            WebActivityResultHandler(this, 1)
        )
    }

    override fun onDestroy() {
        // Stops loading and blanks the page, then detaches the view from its parent before
        // destroying it.
        mViewContainer.webView.run {
            stopLoading()
            clearAnimation()
            loadUrl("about:blank")
            (parent as? ViewGroup)?.removeView(this)
            clearHistory()
            destroy()
        }
        super.onDestroy()
        // Releases the shared billing manager instance after the activity's own teardown.
        purchaseApiManager.onDestroy()
    }

    override fun onPause() {
        // Forwards pause and resume so the WebView suspends and restarts its page activity along
        // with the screen.
        mViewContainer.webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        mViewContainer.webView.onResume()
        super.onResume()
    }

    /**
     * Sends the page's purchase data to CashBuyActivity under the keys postData, orderId and
     * buy_url; the result goes to the handler registered with 0.
     */
    override fun startCashBuy(postData: String, orderId: String, url: String) {
        val intent = Intent(this, CashBuyActivity::class.java)
        intent.putExtra("postData", postData)
        intent.putExtra("orderId", orderId)
        intent.putExtra("buy_url", url)
        cashBuyLauncher?.launch(intent)
    }

    private fun openImagePicker() {
        // Asks for any image through ACTION_GET_CONTENT; the result goes to the handler registered
        // with 1.
        val photoPickIntent = Intent()
        photoPickIntent.action = Intent.ACTION_GET_CONTENT
        photoPickIntent.type = "image/*"
        imagePickerLauncher?.launch(photoPickIntent)
    }

    override fun launchPurchase(sku: String, type: Int) {
        // This activity is passed both as the host and as the listener, so the outcome arrives in
        // onPurchaseResult.
        purchaseApiManager.launchPurchaseFlow(
            this,
            sku,
            type,
            this
        )
    }

    override fun onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is no
        // history left.
        if (mViewContainer.webView.canGoBack()) {
            mViewContainer.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPermissionsResult(requestCode: Int, result: Map<String, Boolean>) {
        super.onPermissionsResult(requestCode, result)
        if (requestCode == filePermissionRequestCode) {
            // The first denied permission sends the "permission_error" URI to the page, clears the
            // callback and leaves the whole method, because return inside the inline forEach is
            // non-local. The picker opens only if every entry is granted, which includes an empty
            // map.
            result.forEach { (_, isGranted) ->
                if (!isGranted) {
                    filePathCallback?.onReceiveValue(arrayOf(Uri.parse("permission_error")))
                    filePathCallback = null
                    return
                }
            }
            openImagePicker()
        }
    }
}
