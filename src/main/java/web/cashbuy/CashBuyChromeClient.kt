/*
 * Mirrors WebView loading progress into the progress bar of CashBuyActivity and logs each update.
 * The bar is hidden at 100. Any lower value shows the bar again and sets its progress, so a new
 * load after completion makes it reappear.
 */
package web.cashbuy

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.log.CrashLogger
import com.talsato.getinsfollow.web.CashBuyActivity

class CashBuyChromeClient(
    private val activity: CashBuyActivity
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, progress: Int) {
        CrashLogger.logInfo(
            "you-CashBuyActivity",
            "onProgressChanged: $progress"
        )
        if (progress == 100) {
            activity.mViewContainer.progressBar.visibility = View.GONE
        } else {
            if (activity.mViewContainer.progressBar.visibility != View.VISIBLE) {
                activity.mViewContainer.progressBar.visibility = View.VISIBLE
            }
            activity.mViewContainer.progressBar.progress = progress
        }
    }
}
