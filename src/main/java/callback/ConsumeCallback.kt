package callback

import callbacks.DataCallback
import com.talsato.getinsfollow.hashtag.activity.BuyCoinsActivity

/**
 * Server answer to a reported coin purchase: success ends the wait, an error offers the retry
 * dialog (purCode 2).
 */
class ConsumeCallback(private val act: BuyCoinsActivity) : DataCallback<Long> {
    /**
     * Dismisses and nulls the loading dialog and clears pendingPurchase, leaving nothing held for
     * a retry.
     */
    override fun onSuccess(data: Long) {
        act.loadingDialog?.dismiss()
        act.loadingDialog = null
        act.pendingPurchase = null
    }

    override fun onError(errorType: String, errorMsg: String) {
        act.showPurchaseError(errorType, 2)
    }
}
