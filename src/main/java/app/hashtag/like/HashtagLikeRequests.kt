package app.hashtag.like

import app.hashtag.dao.HashGroup

/**
 * Requests on the liked groups of an account, served by LikeHashRepository. With callbackOnMain true the
 * callback runs on the main thread.
 */
interface HashtagLikeRequests {
    /**
     * cb may be null when the caller does not need the outcome.
     */
    fun addGroup(group: LikeHashGroup, callbackOnMain: Boolean, cb: ((Boolean) -> Unit)?)

    /**
     * pageIndex counts from 0.
     */
    fun getGroupsPage(pageIndex: Int, accountId: String, callbackOnMain: Boolean, cb: (List<LikeHashGroup>) -> Unit)

    fun removeGroup(group: LikeHashGroup, callbackOnMain: Boolean, cb: ((Boolean) -> Unit)?)

    fun queryLikeGroup(groupId: Int, accountId: String, callbackOnMain: Boolean, cb: (List<LikeHashGroup>) -> Unit)

    fun getGroupIdMap(accountId: String, callbackOnMain: Boolean, cb: (HashMap<Int, Int>) -> Unit)

    fun getGroupsByAccount(accountId: String, callbackOnMain: Boolean, cb: (List<LikeHashGroup>) -> Unit)

    /**
     * Unlike the other requests, this returns HashGroup rows, not LikeHashGroup rows.
     */
    fun searchHashtags(accountId: String, query: String, callbackOnMain: Boolean, cb: (List<HashGroup>) -> Unit)
}
