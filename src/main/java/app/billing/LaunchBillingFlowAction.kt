/*
 * Continues a purchase once the billing client reports its preparation code. On code 0 it builds
 * flow parameters from the SKU details, stores the buy type and listener on the manager, and
 * launches the purchase screen. A non-zero incoming code, or a non-zero launch result, is passed
 * to the listener on the main thread.
 */
package app.billing

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails

/**
 * 启动 Google Play 计费流程
 *
 * 封装了：检查客户端状态、构建购买参数、启动支付Activity等操作
 */
class LaunchBillingFlowAction(
    private val skuDetails: SkuDetails,
    private val manager: PurchaseApiManager,
    private val buyType: Int,
    private val listener: PurchaseApiManager.PurchaseListener,
    private val activity: Activity,
) : (Int) -> Unit {

    override fun invoke(responseCode: Int) {
        if (responseCode == 0) {
            // 响应码为 0 时启动购买流程
            val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            manager.mBuyType = buyType
            manager.purchaseListener = listener

            // The `!!` throws if the manager has no client at this point.
            val result: BillingResult = manager.billingClient!!.launchBillingFlow(activity, params)

            if (result.responseCode != 0) {
                // Undoes the state set above, with -1 for the buy type, because no flow was
                // started.
                manager.mBuyType = -1
                manager.purchaseListener = null
                manager.runOnMainThread(BillingErrorRunner(listener, result))
            }
        } else {
            manager.runOnMainThread(ResponseCodeRunner(listener, responseCode))
        }
    }
}
