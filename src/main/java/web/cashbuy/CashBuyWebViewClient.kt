/*
 * Handles page events for CashBuyActivity. A finished page sets restoredFromState once startTime
 * is positive. A load error sets it unconditionally, blanks the WebView and shows a dialog whose
 * retry button re-posts to buyUrl.
 */
package web.cashbuy

import android.webkit.WebView
import android.webkit.WebViewClient
import app.dialog.ConfirmDialog
import app.dialog.setCancel
import app.dialog.setSure
import app.log.CrashLogger
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.web.CashBuyActivity

class CashBuyWebViewClient(
    private val activity: CashBuyActivity
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        CrashLogger.logInfo(
            "you-CashBuyActivity",
            "onPageFinished: $url"
        )
        if (!activity.restoredFromState && activity.startTime > 0) {
            activity.restoredFromState = true
        }
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        activity.restoredFromState = true
        // The WebView is switched to about:blank before the dialog appears, so the failed content
        // is not left on screen behind it.
        activity.mViewContainer.webView.loadUrl("about:blank")
        CrashLogger.logInfo(
            "you-CashBuyActivity",
            "onReceivedError: $failingUrl"
        )
        ConfirmDialog(activity).apply {
            setTitleText(R.string.dialog_title_failed)
            setDescription(R.string.dialog_message_no_net)
            setCancel(R.string.dialog_btn_cancel) { dialog -> dialog.dismiss() }
            setSure(R.string.dialog_btn_retry) { dialog ->
                dialog.dismiss()
                // Retry uses postUrl, so the page is requested again as a POST with the same
                // postData rather than as a plain GET.
                activity.mViewContainer.webView.postUrl(activity.buyUrl, activity.postData)
            }
        }.show()
    }
}
