package com.talsato.getinsfollow.web

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.WebResourceRequest
import app.jsbridge.JsBridge
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.syretor.android.framework.uix.permission.Permission
import com.syretor.android.framework.utils.DeviceUtils
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.login.ui.WelcomeActivity
import com.talsato.getinsfollow.server.utils.SignUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class WebAppTest {
    private val d = AppDriver()
    private val server = d.useStandIn()
    private val base = AppDriver.serverUrl

    /** Fetches the domain config through the welcome screen, then opens the web app. */
    private fun openWebApp(): WebActivity {
        d.launch()
        assertTrue(d.idleUntil { d.current !is WelcomeActivity })
        return d.start(Intent(d.app, WebActivity::class.java)) as WebActivity
    }

    private val WebActivity.page get() = shadowOf(mViewContainer.webView)
    private val WebActivity.bridge get() = page.getJavascriptInterface("android") as JsBridge
    private fun b64(json: String) = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)

    /** Idles until the activity calls the page's [func]; returns the JSON it handed over. */
    private fun answer(web: WebActivity, func: String): JSONObject {
        assertTrue(d.idleUntil { web.page.lastEvaluatedJavascript.orEmpty().startsWith("javascript:$func(") })
        val arg = web.page.lastEvaluatedJavascript.substringAfter("('").substringBefore("')")
        return JSONObject(String(Base64.decode(arg, Base64.NO_WRAP)))
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf("Accept" to "text/html")
    }

    @Test
    fun webAppLoadsItsPageAndGivesTheAppBaseInfo() {
        val web = openWebApp()
        assertEquals("$base/web/function", web.page.lastLoadedUrl)
        val info = JSONObject(web.bridge.getAppBaseInfo()).getJSONObject("app_base_info")
        assertEquals(DeviceUtils.getDeviceId(), info.getString("device_id"))
        assertEquals(d.app.packageManager.getPackageInfo(d.app.packageName, 0).longVersionCode, info.getLong("app_version"))
        assertEquals("en", info.getString("app_lan"))
        assertEquals(SignUtils.getName(), info.getString("app_name_s"))
    }

    /** A link to the web app's own host loads beside the JS bridge; one to another site opens in the browser. */
    @Test
    fun linksToOtherSitesOpenInTheBrowser() {
        val web = openWebApp()
        val view = web.mViewContainer.webView
        assertTrue(web.page.webViewClient.shouldOverrideUrlLoading(view, request("$base/web/coins")))
        assertEquals("$base/web/coins", web.page.lastLoadedUrl)
        assertTrue(web.page.webViewClient.shouldOverrideUrlLoading(view, request("https://example.com/offer")))
        assertEquals("$base/web/coins", web.page.lastLoadedUrl)
        d.followStartedActivities()
        assertEquals(Uri.parse("https://example.com/offer"), d.external.single { it.action == Intent.ACTION_VIEW }.data)
    }

    @Test
    fun proxyRequestsReachTheServerAndAnswerThePage() {
        val web = openWebApp()
        val email = "web${System.nanoTime()}@gmail.com"
        server.addUser("Web", email, "secret1", 0)
        val login = SignUtils.sign(1, JSONObject().put("account", email).put("password", "secret1").toString())
        web.bridge.startNetworkRequest(b64("""{"request_info":{"request_id":"r1","request_method":"post",
            "url":"$base/api/v1/user/login","response_func_suffix":"A","params":[{"key":"signed_body","value":${JSONObject.quote(login)}},
            {"key":"sign_version","value":"1"}]}}"""))
        val result = answer(web, "setNetworkRequestResultA").getJSONObject("request_result")
        assertEquals("r1", result.getString("request_id"))
        val info = result.getJSONObject("response_info")
        assertEquals(200, info.getInt("response_code"))
        val body = JSONObject(String(Base64.decode(info.getString("body"), Base64.NO_WRAP)))
        assertEquals("ok", body.getString("status"))
        assertEquals("Web", body.getJSONObject("user").getString("user_name"))

        // A page request ending in is_proxy=true is fetched natively without that marker.
        val response = web.page.webViewClient.shouldInterceptRequest(web.mViewContainer.webView, request("$base/web/function?is_proxy=true"))!!
        assertEquals("text/html", response.mimeType)
        assertTrue(response.data.reader().readText().contains("Functions"))
    }

    @Test
    fun playPurchaseIsUnavailableAndAPaidPurchaseIsConsumedForThePage() {
        val web = openWebApp()
        web.bridge.getGpProductInfo(b64("""{"gp_info_list":[{"product_type":0,"product_gp_id":"coins_1000"}]}"""))
        assertEquals(0, answer(web, "setGpProductInfo").getJSONArray("gp_product_info").length())
        web.bridge.startGpPurchase(b64("""{"product_gp_id":"coins_1000","product_type":0}"""))
        val state = answer(web, "setGpPurchaseState")
        assertEquals("fail", state.getString("status"))
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, state.getJSONObject("error").getInt("type"))

        val json = """{"orderId":"GPA.1","productId":"coins_1000","purchaseToken":"tok1","purchaseState":1,"acknowledged":false}"""
        web.onPurchaseResult(0, Purchase(json, "sig"))
        assertEquals("ok", answer(web, "setGpPurchaseState").getString("status"))
        web.bridge.consumeGpProduct(b64("""{"product_info":[{"product_type":0,"purchase_info":$json}]}"""))
        // Play can't list the purchase, so the page learns it was not consumed.
        val consumed = answer(web, "consumeGpProductComplete").getJSONArray("consume_result").getJSONObject(0)
        assertEquals(-1, consumed.getInt("consume_state"))
        assertEquals("GPA.1", JSONObject(consumed.getString("purchase_info")).getString("orderId"))
    }

    @Test
    fun cashBuyOpensThePaymentPageAndReportsItsCloseToThePage() {
        val web = openWebApp()
        web.bridge.startWebPurchase(b64("""{"purchase_info":{"post_data":"order=o1","order_id":"o1","url":"$base/pay"}}"""))
        assertTrue(d.idleUntil { d.current is CashBuyActivity })
        val cash = d.current as CashBuyActivity
        assertEquals("$base/pay", cash.buyUrl)
        assertEquals("order=o1", String(cash.postData))
        cash.header.backImage!!.performClick()
        assertTrue(cash.isFinishing)
        shadowOf(web).receiveResult(cash.intent, shadowOf(cash).resultCode, shadowOf(cash).resultIntent)
        assertEquals("o1", answer(web, "closeWebPurchase").getJSONObject("purchase_info").getString("order_id"))
    }

    @Test
    fun fileChooserHandsThePickedImageToThePage() {
        val web = openWebApp()
        shadowOf(d.app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        var picked: Array<Uri>? = null
        web.page.webChromeClient.onShowFileChooser(web.mViewContainer.webView, { picked = it }, null)
        val pick = shadowOf(web).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        val image = Uri.parse("content://media/external/images/1")
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(listOf(image), picked!!.toList())
    }

    @Test
    fun failedPageRequestsComeBackAsFailures() {
        val web = openWebApp()
        web.bridge.startNetworkRequest(b64("""{"request_info":{"request_id":"r2","request_method":"put","url":"$base/x"}}"""))
        var info = answer(web, "setNetworkRequestResult").getJSONObject("request_result").getJSONObject("response_info")
        assertEquals("fail", info.getString("state"))
        assertEquals(-1, info.getInt("response_code"))
        assertEquals("bad_request_type", info.getJSONObject("body").getString("type"))

        web.bridge.startNetworkRequest(b64("""{"request_info":{"request_id":"r3","request_method":"get","url":"$base/nothing","response_func_suffix":"B"}}"""))
        info = answer(web, "setNetworkRequestResultB").getJSONObject("request_result").getJSONObject("response_info")
        assertEquals("fail", info.getString("state"))
        assertEquals(404, info.getInt("response_code"))
    }

    @Test
    fun deniedPermissionOrCancelledPickTellsThePage() {
        val web = openWebApp()
        var picked: Array<Uri>? = null
        web.page.webChromeClient.onShowFileChooser(web.mViewContainer.webView, { picked = it }, null)
        assertTrue(d.idleUntil { d.current is Permission })
        val ask = d.current!!
        shadowOf(d.app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        shadowOf(d.app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        ask.onRequestPermissionsResult(100, arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), intArrayOf(-1, -1))
        d.destroyFinished()
        assertEquals(listOf(Uri.parse("permission_error")), picked!!.toList())

        shadowOf(d.app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        web.page.webChromeClient.onShowFileChooser(web.mViewContainer.webView, { picked = it }, null)
        shadowOf(web).receiveResult(shadowOf(web).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(null, picked)
    }

    @Test
    fun cashBuyPageErrorsOfferRetryAndBackIsIgnored() {
        val web = openWebApp()
        web.bridge.startWebPurchase(b64("""{"purchase_info":{"post_data":"order=o2","order_id":"o2","url":"$base/pay"}}"""))
        assertTrue(d.idleUntil { d.current is CashBuyActivity })
        val cash = d.current as CashBuyActivity
        cash.onBackPressed()
        assertTrue(!cash.isFinishing)
        val view = cash.mViewContainer.webView
        shadowOf(view).webViewClient.onReceivedError(view, -2, "net::ERR", "$base/pay")
        assertEquals("about:blank", shadowOf(view).lastLoadedUrl)
        assertTrue(d.idleUntil { d.dialog != null })
        assertTrue(d.texts().contains(d.app.getString(R.string.dialog_message_no_net)))
        d.click(d.app.getString(R.string.dialog_btn_retry))
        assertTrue(d.dialog == null)
    }
}
