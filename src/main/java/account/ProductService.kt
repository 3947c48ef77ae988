/*
 * Purchases against an account: spending on a hashtag group reports success or an error, and
 * buying coins delivers a Long.
 */
package account

import app.hashtag.dao.HashGroup
import app.model.account.Account
import callbacks.ApiCallback
import callbacks.DataCallback

interface ProductService {
    fun buyHashtag(loginInfo: Account, hashGroup: HashGroup, cb: ApiCallback)

    fun buyCoins(loginInfo: Account, skuDetails: Long, orderInfo: String, cb: DataCallback<Long>)
}
