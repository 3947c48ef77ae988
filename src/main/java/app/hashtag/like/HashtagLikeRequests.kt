package app.hashtag.like

import app.hashtag.dao.HashGroup

/**
 * Requests on the liked groups of an account, served by LikeHashRepository. With withIo true the
 * callback runs on the main thread.
 */
interface HashtagLikeRequests {
    fun addGroup(group: LikeHashGroup, withIo: Boolean, cb: ((Boolean) -> Unit)?)

    fun getGroupsPage(pageIndex: Int, accountId: String, withIo: Boolean, cb: (List<LikeHashGroup>) -> Unit)

    fun removeGroup(group: LikeHashGroup, withIo: Boolean, cb: ((Boolean) -> Unit)?)

    fun queryLikeGroup(groupId: Int, accountId: String, withIo: Boolean, cb: (List<LikeHashGroup>) -> Unit)

    fun getGroupIdMap(accountId: String, withIo: Boolean, cb: (HashMap<Int, Int>) -> Unit)

    fun getGroupsByAccount(accountId: String, withIo: Boolean, cb: (List<LikeHashGroup>) -> Unit)

    fun searchHashtags(accountId: String, query: String, withIo: Boolean, cb: (List<HashGroup>) -> Unit)
}
