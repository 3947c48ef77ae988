package app.hashtag.like

import app.hashtag.dao.HashGroup
import app.refresh.HashtagManager
import com.talsato.getinsfollow.hashtag.db.like.LikeDatabaseManager
import scope.AppScopes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Repository for hashtag groups managed in the “Like Hash” database.
 */
class LikeHashRepository : HashtagLikeRequests, CoroutineScope {

    private val scope: CoroutineScope = AppScopes.create()

    /**
     * Every launch in this class runs in the scope from AppScopes.create(), so that scope's job
     * and error handling apply to all requests.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Adds a [LikeHashGroup]. If [callbackOnMain] is true, [cb] is called on the main dispatcher.
     */
    override fun addGroup(
        group: LikeHashGroup,
        callbackOnMain: Boolean,
        cb: ((Boolean) -> Unit)?
    ) {
        launch(Dispatchers.IO) {
            LikeDatabaseManager.mInstance.getLikeDao().insert(group)
            // The callback only ever receives true. If the DAO call throws, the coroutine ends
            // before the callback runs.
            if (callbackOnMain) {
                withContext(Dispatchers.Main) {
                    cb?.invoke(true)
                }
            } else {
                // With callbackOnMain false the callback runs on the IO dispatcher, so callers must not
                // touch UI state from it.
                cb?.invoke(true)
            }
        }
    }

    /**
     * Returns the groups for [accountId] selected by [pageIndex].
     */
    override fun getGroupsPage(
        pageIndex: Int,
        accountId: String,
        callbackOnMain: Boolean,
        cb: (List<LikeHashGroup>) -> Unit
    ) {
        launch(Dispatchers.IO) {
            val results = LikeDatabaseManager.getInstance()
                .getLikeDao()
                .getGroupsPage(pageIndex, accountId)

            // The page is read on IO first, so the callback never blocks the main thread on the
            // query.
            if (callbackOnMain) {
                withContext(Dispatchers.Main) {
                    cb(results)
                }
            } else {
                cb(results)
            }
        }
    }

    /**
     * Removes a [LikeHashGroup] from the database. If [callbackOnMain] is true, [cb] is called on the main dispatcher.
     */
    override fun removeGroup(
        group: LikeHashGroup,
        callbackOnMain: Boolean,
        cb: ((Boolean) -> Unit)?
    ) {
        launch(Dispatchers.IO) {
            LikeDatabaseManager.mInstance.getLikeDao().delete(group)
            if (callbackOnMain) {
                withContext(Dispatchers.Main) {
                    cb?.invoke(true)
                }
            } else {
                cb?.invoke(true)
            }
        }
    }

    /**
     * Returns the stored groups of [accountId] with [groupId].
     */
    override fun queryLikeGroup(
        groupId: Int,
        accountId: String,
        callbackOnMain: Boolean,
        cb: (List<LikeHashGroup>) -> Unit
    ) {
        launch(Dispatchers.IO) {
            val groups = LikeDatabaseManager.mInstance.getLikeDao().findByAccountAndGroupId(groupId, accountId)
            if (callbackOnMain) {
                withContext(Dispatchers.Main) {
                    cb(groups)
                }
            } else {
                cb(groups)
            }
        }
    }

    /**
     * Builds a map of the group IDs of [accountId], each mapped to 0.
     */
    override fun getGroupIdMap(
        accountId: String,
        callbackOnMain: Boolean,
        cb: (HashMap<Int, Int>) -> Unit
    ) {
        launch(Dispatchers.IO) {
            val groups = LikeDatabaseManager.mInstance.getLikeDao().findByAccount(accountId)
            val map = hashMapOf<Int, Int>()
            // Duplicate group IDs collapse into one key, and no groups give an empty map. For
            // example, IDs 3, 7 and 3 give {3=0, 7=0}.
            groups.forEach { map[it.groupId] = 0 }

            if (callbackOnMain) {
                withContext(Dispatchers.Main) {
                    cb(map)
                }
            } else {
                cb(map)
            }
        }
    }

    /**
     * Retrieves all groups for [accountId].
     */
    override fun getGroupsByAccount(
        accountId: String,
        callbackOnMain: Boolean,
        cb: (List<LikeHashGroup>) -> Unit
    ) {
        launch(Dispatchers.IO) {
            val groups = LikeDatabaseManager.getInstance()
                .getLikeDao()
                .findByAccount(accountId)

            if (callbackOnMain) {
                withContext(Dispatchers.Main) {
                    cb(groups)
                }
            } else {
                cb(groups)
            }
        }
    }

    /**
     * Searches the group names and hashtags of [accountId], returning matching [HashGroup] objects.
     */
    override fun searchHashtags(
        accountId: String,
        query: String,
        callbackOnMain: Boolean,
        cb: (List<HashGroup>) -> Unit
    ) {
        launch(Dispatchers.IO) {
            val likeGroups = LikeDatabaseManager.mInstance.getLikeDao().findByAccount(accountId)
            // Matching is case-sensitive, and an empty query matches every group, since every
            // string contains the empty string. A group with no hashtags can match only through
            // its name.
            val results = likeGroups
                .filter { group ->
                    group.groupName.contains(query) ||
                            group.hashtagList.any { h -> h.hashtag.contains(query) }
                }
                .map { g ->
                    // Convert [LikeHashGroup] → [HashGroup]
                    HashtagManager.toHashGroup(g)
                }

            if (callbackOnMain) {
                withContext(Dispatchers.Main) {
                    cb(results)
                }
            } else {
                cb(results)
            }
        }
    }
}
