/*
 * Sends signed purchase requests for hashtag groups and for Play checkouts of coins. It then
 * replaces the account's coin balance with the count in the response. Both methods use the
 * account's own API domain when it is set, otherwise the global one, and report through events
 * posted on MainThread.
 */
package account

import app.threading.MainThread
import app.hashtag.dao.HashGroup
import app.model.account.Account
import app.model.account.Coins
import app.update.ApiConfig
import callbacks.ApiCallback
import callbacks.DataCallback
import callbacks.DataEvent
import callbacks.SuccessEvent

object PurchaseRepository : ProductService {
  override fun buyHashtag(loginInfo: Account, hashGroup: HashGroup, cb: ApiCallback) {
    val params = ProductParamsBuilder(loginInfo.token, hashGroup)
    val signedBody = RequestSigner.signParams(params)
    // A null or empty account domain falls back to ApiConfig's domain, and then to "", which
    // leaves the URL as a bare path.
    val domain = loginInfo.apiDomain.takeIf { !it.isNullOrEmpty() } ?: (ApiConfig.instance.apiDomain ?: "")
    val url = domain + "/api/v2" + "/buy/buyproduct"
    ServerApi.post(url, signedBody, "buyHashtag", cb) { json ->
      val coinsObj = json.getJSONObject("coins")
      val coins = Coins()
      // The balance becomes a fresh Coins object holding only the server count, not an adjustment
      // of the old one.
      coins.coins = coinsObj.getLong("count").toLong()

      loginInfo.coins = coins
      MainThread.post(SuccessEvent(cb))
    }
  }

  override fun buyCoins(loginInfo: Account, skuDetails: Long, orderInfo: String, cb: DataCallback<Long>) {
    val params = OrderInfoBuilder(orderInfo, loginInfo.token, skuDetails)
    val signedBody = RequestSigner.signParams(params)
    val domain = loginInfo.apiDomain.takeIf { !it.isNullOrEmpty() } ?: (ApiConfig.instance.apiDomain ?: "")
    val url = domain + "/api/v1" + "/payment/gp-checkout"
    ServerApi.post(url, signedBody, "gpBuyCoin", cb) { json ->
      val oldCoins = loginInfo.coins.coins
      val coinsObj = json.getJSONObject("coins")
      val coins = Coins()
      coins.coins = coinsObj.getLong("count").toLong()

      loginInfo.coins = coins
      // If the server omits purchase_coin_count, the difference is used: an old balance of 100 and
      // a new one of 250 give 150.
      val purchasedCount = json.optLong("purchase_coin_count", loginInfo.coins.coins - oldCoins)
      MainThread.post(DataEvent(cb, purchasedCount))
    }
  }
}
