package callback

import app.data.Product
import com.android.billingclient.api.Purchase
import com.talsato.getinsfollow.hashtag.activity.BuyCoinsActivity

/**
 * Result of acknowledging a held purchase again: once acknowledged it is reported, otherwise the
 * network retry dialog comes back.
 */
class ConsumeRetryCallback(
    private val act: BuyCoinsActivity,
    private val purchase: Purchase,
    private val product: Product
) : (Boolean) -> Unit {
    override fun invoke(acknowledged: Boolean) {
        if (acknowledged) {
            BuyCoinsActivity.consumePurchase(act, purchase, product)
        } else {
            // Uses purCode 0, not the 2 that ConsumeCallback passes, so showPurchaseError gets a
            // different code for this failure.
            act.showPurchaseError(exceptionMsg = "network_exception", purCode = 0)
        }
    }
}
