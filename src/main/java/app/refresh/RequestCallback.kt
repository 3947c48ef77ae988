/*
 * ApiCallback that closes a LoadingDialog when a request ends: success refreshes AccountHolder
 * before running onSuccess, and an error is shown through the owner's showPurchaseError.
 */
package app.refresh

import android.content.Context
import app.dialog.LoadingDialog
import account.check.LoginUtils
import callbacks.ApiCallback
import account.AccountHolder

internal class RequestCallback(
    private val dialog: LoadingDialog,
    private val onSuccess: () -> Unit,
    private val owner: HashtagManager,
    private val context: Context
) : ApiCallback {

    override fun onError(errorType: String, errorMsg: String) {
        // When handleBadTokenError returns true, the error counts as handled there, and this
        // callback leaves the dialog untouched.
        if (!LoginUtils.handleBadTokenError(errorType)) {
            dialog.dismiss()
            owner.showPurchaseError(context, errorType)
        }
    }

    override fun onSuccess() {
        dialog.dismiss()
        // The holder is refreshed (the buy changed the coins) before onSuccess runs.
        AccountHolder.getInstance().refresh()
        onSuccess.invoke()
    }
}
