/*
 * Sends an activity result back to WebActivity according to callbackType. Type 0 passes a purchase
 * order id to the page's JavaScript. Every other type answers the pending file-chooser callback
 * with the picked Uri, or with null.
 */
package web.cashbuy

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.jsbridge.AndroidToWeb
import com.talsato.getinsfollow.web.WebActivity
import org.json.JSONObject as JsonObject

class WebActivityResultHandler(
    private val activity: WebActivity,
    private val callbackType: Int
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // 0：购买结果回传给网页；其他：文件选择结果回传给 WebView
        when (callbackType) {
            0 -> {
                // Only result code 1001 reaches the page. Any other code, including a cancel,
                // leaves the page untouched.
                if (result.resultCode == 1001) {
                    // A missing orderId becomes an empty string, so the page still receives
                    // {"purchase_info":{"order_id":""}}.
                    val orderId = result.data?.getStringExtra("orderId") ?: ""
                    val androidToWeb = AndroidToWeb.getInstance()
                    val purchaseInfo = JsonObject().apply {
                        put("order_id", orderId)
                    }
                    val resultJson = JsonObject().apply {
                        put("purchase_info", purchaseInfo)
                    }
                    // The JSON passes through encodeJsonToBase64 before it is spliced into a
                    // single-quoted closeWebPurchase call. The null callback discards the script's
                    // return value.
                    activity.mViewContainer.webView.evaluateJavascript(
                        "javascript:closeWebPurchase('${androidToWeb.encodeJsonToBase64(resultJson)}')",
                        null
                    )
                }
            }

            else -> {
                val uri = result.data?.data
                val callback = activity.filePathCallback
                // A cancelled pick sends null, and clearing the callback answers it
                // only once.
                callback?.onReceiveValue(uri?.let { arrayOf(it) })
                activity.filePathCallback = null
            }
        }
    }
}
