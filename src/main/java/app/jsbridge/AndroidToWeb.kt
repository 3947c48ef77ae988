package app.jsbridge

import android.util.Base64
import android.webkit.WebView
import com.android.billingclient.api.SkuDetails
import org.json.JSONArray as JsonArray
import org.json.JSONObject as JsonObject

class AndroidToWeb {
    companion object {
        /**
         * There is one shared instance, created on first use under a lock.
         */
        // getInstance() is the form the callers use; the JVM name keeps it apart from the getter.
        @get:JvmName("instance")
        val instance: AndroidToWeb by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AndroidToWeb()
        }

        fun getInstance() = instance
    }

    /**
     * 将JSON对象编码为Base64字符串
     * @param json 待编码的JSON对象
     * @return 编码后的Base64字符串
     */
    fun encodeJsonToBase64(json: JsonObject): String {
        // 将JSON对象转换为UTF-8格式的字节数组
        val jsonString = json.toString() // 调用toString转为JSON字符串
        // Base64 output uses only letters, digits, +, / and =, so it fits inside the single-quoted
        // JS string without escaping.
        val jsonBytes = jsonString.toByteArray(Charsets.UTF_8) // 按UTF-8编码字符串
        // 使用Base64编码（NO_WRAP表示不换行，适合单行传输）
        return Base64.encodeToString(jsonBytes, Base64.NO_WRAP)
    }

    /**
     * 发送 Google 商品信息给 Web 端
     * @param skuDetailsList 要发送的商品信息列表
     */
    fun sendProductInfo(webView: WebView, skuDetailsList: List<SkuDetails>) {
        // 创建 JSON 对象来存储商品信息
        val jsonObject = JsonObject()

        val skuArray = JsonArray()
        // 遍历所有 SkuDetails 并将原始 JSON 添加到数组中
        for (skuDetails in skuDetailsList) {
            // Each entry is the SKU's raw JSON text, so the array holds strings, not nested
            // objects.
            skuArray.put(skuDetails.originalJson) // 获取原始 JSON 并添加到 JSON 数组
        }

        // 将数组添加到 JSON 对象中
        jsonObject.put("gp_product_info", skuArray)

        // 执行 JavaScript 代码，调用 Web 端的 setGpProductInfo 方法
        webView.evaluateJavascript(
            "javascript:setGpProductInfo('${encodeJsonToBase64(jsonObject)}')", // 调用 Web 端方法
            null
        )
    }
}
