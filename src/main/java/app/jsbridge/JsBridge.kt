/*
 * Lets page JavaScript call into the app. Every method taking a json argument expects Base64 text,
 * decodes it with decodeBase64, parses the JSON and hands the extracted values to the
 * BridgeCallback listener. startNetworkRequest builds a post or get request builder and passes it
 * to executeRequest. executeRequest runs the request on the IO dispatcher, wraps the outcome with
 * buildResult, and reports it through sendNetworkResult on the main dispatcher with the caller's
 * suffix. Parsing failures are printed and swallowed, so the page gets no callback for malformed
 * input.
 */
package app.jsbridge

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Build
import android.util.Base64
import android.webkit.JavascriptInterface
import account.ServerLocator
import bridge.BridgeCallback
import com.syretor.android.framework.utils.DeviceUtils
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.server.utils.SignUtils
import app.http.coroutine.GetRequest
import app.http.coroutine.PostRequest
import http.RequestBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkUtils
import model.GpPurchase
import org.json.JSONArray as JsonArray
import org.json.JSONObject as JsonObject
import scope.AppScopes
import java.util.Locale

/**
 * Holds no state besides the listener, so one instance can serve several calls at once; each
 * request carries its own request_id and suffix.
 */
@SuppressLint("JavascriptInterface")
class JsBridge(val listener: BridgeCallback) {

    /**
     * NO_WRAP decoding still accepts the usual padded text, so "e30=" becomes "{}". Invalid Base64
     * throws IllegalArgumentException, which each calling bridge method catches. The bytes are
     * read as UTF-8.
     */
    fun decodeBase64(data: String): String {
        val decodeBase64 = Base64.decode(data, Base64.NO_WRAP)
        return decodeBase64.decodeToString()
    }

    /**
     * Returns at once; the result arrives later through listener.sendNetworkResult, keyed by
     * requestId so the page can match replies to calls.
     */
    fun executeRequest(
        requestId: String,
        responseSuffix: String,
        headers: HashMap<String, String>?,
        connectTimeout: Long,
        request: RequestBuilder<String>
    ) {
        headers?.let {
            request.headers(it, false)
        }
        // A value of 0 or below, which is the default when connect_timeout is absent, leaves the
        // builder's own timeout in place.
        if (connectTimeout > 0) {
            request.connectTimeout(connectTimeout)
        }
        // execute() blocks, so it runs on IO; JavascriptInterface calls arrive on a WebView
        // background thread and must not wait for the network.
        AppScopes.scope().launch(Dispatchers.IO) {
            val response = request.execute()
            val responseInfo = JsonObject()
            // A missing body becomes "", which encodes to an empty Base64 string rather than null.
            val responseBody = response.body() ?: ""
            responseInfo.put("state", if (response.isSuccessful()) "ok" else "fail")
            // The body is Base64-encoded so arbitrary text survives inside the JSON; the page must
            // decode it.
            responseInfo.put("body", Base64.encodeToString(responseBody.toByteArray(), Base64.NO_WRAP))
            responseInfo.put("response_code", response.code())
            response.exception()?.let { exception ->
                responseInfo.put("exception", exception.toString())
            }
            // Each header keeps all its values, e.g. Set-Cookie with values a and b becomes
            // [{"key":"Set-Cookie","values":["a","b"]}].
            response.headers()?.let { responseHeaders ->
                val jsonArray = JsonArray()
                for ((key, value) in responseHeaders) {
                    val jsonObj = JsonObject()
                    val values = JsonArray()
                    for (v in value) {
                        values.put(v)
                    }
                    jsonObj.put("key", key)
                    jsonObj.put("values", values)
                    jsonArray.put(jsonObj)
                }
                responseInfo.put("response_headers", jsonArray)
            }
            val jsonObj = buildResult(requestId, responseInfo)
            // The listener is called on the main dispatcher, unlike sendError, which calls it on
            // the caller's thread.
            withContext(Dispatchers.Main) {
                listener.sendNetworkResult(jsonObj, responseSuffix)
            }
        }
    }

    /**
     * Produces {"request_result":{"request_id":id,"response_info":info}}, the shape shared by
     * successful, failed and error replies.
     */
    fun buildResult(requestId: String, responseInfo: JsonObject): JsonObject {
        val result = JsonObject()
        val requestResult = JsonObject()
        requestResult.put("request_id", requestId)
        requestResult.put("response_info", responseInfo)
        result.put("request_result", requestResult)
        return result
    }

    /**
     * Each product_info entry needs an int product_type and a purchase_info object; one bad entry
     * throws and drops the whole batch, and the listener is not called.
     */
    @JavascriptInterface
    fun consumeGpProduct(json: String) {
        try {
            val result = JsonObject(decodeBase64(json))
            val list = result.getJSONArray("product_info")
            val products = mutableListOf<GpPurchase>()
            for (i in 0 until list.length()) {
                val jsonObj = list.getJSONObject(i)
                val productType = jsonObj.getInt("product_type")
                val purchaseInfo = jsonObj.getJSONObject("purchase_info")
                products.add(GpPurchase(productType, purchaseInfo))
            }
            listener.consumeGpPurchases(products)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null array returns null, so executeRequest adds no headers. Duplicate keys keep the last
     * value, e.g. [{"key":"A","value":"1"},{"key":"A","value":"2"}] gives A=2.
     */
    fun parseHeaders(headersJsonArray: JsonArray?): HashMap<String, String>? {
        if (headersJsonArray == null) {
            return null
        }
        val headers = HashMap<String, String>()
        for (i in 0 until headersJsonArray.length()) {
            val jsonObj = headersJsonArray.getJSONObject(i)
            val key = jsonObj.getString("key")
            val value = jsonObj.getString("value")
            headers[key] = value
        }
        return headers
    }

    /**
     * Same parsing as parseHeaders; only the post branch uses the result.
     */
    fun parseParams(paramsJSONArray: JsonArray?): HashMap<String, String>? {
        if (paramsJSONArray == null) {
            return null
        }
        val params = HashMap<String, String>()
        for (i in 0 until paramsJSONArray.length()) {
            val jsonObj = paramsJSONArray.getJSONObject(i)
            val key = jsonObj.getString("key")
            val value = jsonObj.getString("value")
            params[key] = value
        }
        return params
    }

    /**
     * Unlike executeRequest, body here is a plain JSON object with type and message, not Base64
     * text, and response_code is -1 so the page can tell local errors apart from HTTP codes.
     */
    fun sendError(
        requestId: String,
        responseSuffix: String,
        errorType: String,
        errorMsg: String
    ) {
        val responseInfo = JsonObject()
        responseInfo.put("state", "fail")
        responseInfo.put("body", JsonObject().apply {
            put("type", errorType)
            put("message", errorMsg)
        })
        responseInfo.put("response_code", -1)
        //回调
        val jsonObj = buildResult(requestId, responseInfo)
        listener.sendNetworkResult(jsonObj, responseSuffix)
    }

    /**
     * Returns JSON text synchronously as {"app_base_info":{...}}, so the page reads it as the
     * call's return value.
     */
    @JavascriptInterface
    fun getAppBaseInfo(): String {
        val result = JsonObject()
        val appBaseInfo = JsonObject()
        appBaseInfo.put("origin", ServerLocator.server.configService.getOrigin())
        appBaseInfo.put("channel", "gp_global_getinsfollow")
        val context = GetinsFollow.context
        var appVersion = 0L
        // If the package lookup fails, app_version stays 0 instead of failing the call. API 28+
        // reads the long version code, older versions widen the int code.
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            appVersion = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        } catch (e: Exception) {
        }
        appBaseInfo.put("app_version", appVersion)
        appBaseInfo.put("device_id", DeviceUtils.getDeviceId())
        appBaseInfo.put("locale", getSysLocaleAndLanguage())
        appBaseInfo.put("system_id", 1)
        appBaseInfo.put("app_name_s", SignUtils.getName())
        appBaseInfo.put("app_lan", firstLocale(GetinsFollow.context.resources).language)
        appBaseInfo.put("is_debug", false)
        result.put("app_base_info", appBaseInfo)
        return result.toString()
    }

    /**
     * Reads the system configuration rather than the app resources. Language "en" with country
     * "US" gives "en_us"; with no country it gives "en".
     */
    private fun getSysLocaleAndLanguage(): String {
        val locale = firstLocale(Resources.getSystem())
        return if (locale.country.isEmpty()) {
            locale.language
        } else {
            "${locale.language}_${locale.country.lowercase(Locale.US)}"
        }
    }

    // First locale of the configuration; API 24+ reads the whole locale list
    @Suppress("DEPRECATION")
    private fun firstLocale(resources: Resources): Locale {
        val configuration = resources.configuration
        val locales = ArrayList<Locale>()
        if (Build.VERSION.SDK_INT >= 24) {
            val size = configuration.locales.size()
            for (i in 0 until size) {
                locales.add(configuration.locales.get(i))
            }
        } else {
            locales.add(configuration.locale)
        }
        return locales[0]
    }

    @JavascriptInterface
    fun getAppPkgName(): String {
        return GetinsFollow.context.packageName
    }

    /**
     * Groups ids by type, e.g. entries (1,"a"), (2,"b"), (1,"c") give {1:["a","c"], 2:["b"]}.
     * Repeated ids are kept, and any entry missing a key aborts the whole query.
     */
    @JavascriptInterface
    fun getGpProductInfo(json: String) {
        try {
            val result = JsonObject(decodeBase64(json))
            val gpInfoListJsonArray = result.getJSONArray("gp_info_list")
            val gpInfoList = HashMap<Int,ArrayList<String>>() //类型,id列表
            //解析http gp product info
            for (i in 0 until gpInfoListJsonArray.length()) {
                val jsonObj = gpInfoListJsonArray.getJSONObject(i)
                val productType = jsonObj.getInt("product_type")
                if(gpInfoList[productType] != null){
                    val tempList = gpInfoList[productType]
                    tempList!!.add(jsonObj.getString("product_gp_id"))
                }else{
                    val tempList = ArrayList<String>()
                    tempList.add(jsonObj.getString("product_gp_id"))
                    gpInfoList[productType] = tempList
                }
            }
            //返回获取gp product info请求
            listener.queryProductDetails(gpInfoList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun isNetConnected(): Boolean {
        return NetworkUtils.isConnected()
    }

    /**
     * An empty product_gp_id is ignored without any reply; missing keys throw and are only
     * printed.
     */
    @JavascriptInterface
    fun startGpPurchase(json: String) {
        try {
            val result = JsonObject(decodeBase64(json))
            val gpProductId = result.getString("product_gp_id")
            val productType = result.getInt("product_type")
            //调用业务层内购
            if(gpProductId.isNotEmpty()){
                listener.launchPurchase(gpProductId,productType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * request_id, request_method and url are required; if any is missing the exception is printed
     * and the page never receives a result. headers, params, connect_timeout and
     * response_func_suffix are optional.
     */
    @JavascriptInterface
    fun startNetworkRequest(json: String) {
        try {
            val result = JsonObject(decodeBase64(json))
            val requestInfoJSONObj = result.getJSONObject("request_info")
            val requestId = requestInfoJSONObj.getString("request_id")
            val method = requestInfoJSONObj.getString("request_method")
            val url = requestInfoJSONObj.getString("url")
            val headers = parseHeaders(requestInfoJSONObj.optJSONArray("headers"))
            val params = parseParams(requestInfoJSONObj.optJSONArray("params"))
            val connectTimeout = requestInfoJSONObj.optLong("connect_timeout", 0)
            val responseSuffix = requestInfoJSONObj.optString("response_func_suffix", "") ?: ""
            // Matching is case-sensitive, so "POST" falls to the error branch and is reported as
            // bad_request_type.
            when (method) {
                "post" -> {
                    val request = PostRequest.PostRequestBuilder(url)
                    params?.let {
                        request.addFormTextEntry(it)
                    }
                    this.executeRequest(requestId, responseSuffix, headers, connectTimeout, request)
                }
                "get" -> {
                    // Parsed params are not attached to get requests; the query must already be in
                    // url.
                    val request = GetRequest.GetRequestBuilder(url)
                    this.executeRequest(requestId, responseSuffix, headers, connectTimeout, request)
                }
                else -> {
                    this.sendError(
                        requestId,
                        responseSuffix,
                        "bad_request_type",
                        "no request method: $method"
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * All three strings are required; the values are passed to the listener unchanged, in the
     * order postData, orderId, url.
     */
    @JavascriptInterface
    fun startWebPurchase(json: String) {
        try {
            val result = JsonObject(decodeBase64(json))
            val purchaseInfo = result.getJSONObject("purchase_info")
            val postData = purchaseInfo.getString("post_data")
            val orderId = purchaseInfo.getString("order_id")
            val url = purchaseInfo.getString("url")
            //把url和postData传递到业务层
            listener.startCashBuy(postData,orderId,url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lets the page check which bridge methods it can rely on before calling them.
     */
    @JavascriptInterface
    fun getJsInterfaceVersion(): Int {
        return JS_INTERFACE_VERSION
    }

    companion object {
        const val JS_INTERFACE_VERSION = 10000
    }
}
