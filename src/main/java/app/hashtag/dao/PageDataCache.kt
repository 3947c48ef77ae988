package app.hashtag.dao

import app.log.CrashLogger
import scope.AppScopes
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps, per rootIds key, the next cursor and at most one prefetched page; subclasses supply the
 * actual fetch.
 */
abstract class PageDataCache <T> (private val tag: String) : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private val scope: CoroutineScope = AppScopes.create()
    // Different keys load in parallel on IO threads, so these two maps must take concurrent writes.
    private val cursors: MutableMap<String, String> = ConcurrentHashMap()
    private val pageLists: MutableMap<String, List<T>> = ConcurrentHashMap()
    private val keyMutexes: MutableMap<String, Mutex> = LinkedHashMap()
    private val globalMutex = Mutex()
    private val secondaryMutex = Mutex()

    suspend fun getPageData(rootIds: List<Long>, lastCursor: String, withPrefetch: Boolean): ApiResult<List<T>> {
        // For example, [3, 7] gives key "3-7".
        val key = rootIds.joinToString("-")
        // globalMutex only guards creating the per-key mutex, so different keys load in parallel
        // while calls for one key run in order.
        val keyMutex = globalMutex.withLock {
            if (!keyMutexes.containsKey(key)) {
                keyMutexes[key] = Mutex()
            }
            keyMutexes[key]
        }!!
        keyMutex.withLock {

            // A prefetched page is served first; otherwise the stored cursor decides whether to load more.
            var pageData: ApiResult<PageData<List<T>>>? = null
            if (pageLists.remove(key)?.takeIf { it.isNotEmpty() }?.let {
                    CrashLogger.logDebug(tag, "get page data: use cache(${it.size})")
                    pageData = ApiResult(true, PageData(it, cursors[key].orEmpty()), "", "", null)
                    true
                } == true) {
            } else if (cursors[key] == null) {
                pageData = fetchPageData(rootIds, lastCursor, "")
            } else if (cursors[key].isNullOrEmpty()) {
                // An empty stored cursor means the last page was already delivered, so no request
                // is made.
                pageData = ApiResult(true, PageData(emptyList(), ""), "", "", null)
            } else {
                pageData = fetchPageData(rootIds, lastCursor, cursors[key].orEmpty())
            }


            return if (pageData!!.isSuccessful) {
                val data = pageData!!.data!!
                // The stored cursor points past this page even when the page is only held for
                // prefetch, which is why a cached page above is paired with it.
                cursors[key] = data.nextCursor
                val hasNextPage = data.nextCursor.isNotEmpty() && data.nextCursor != "-1"

                return if (withPrefetch) {
                    CrashLogger.logDebug(tag, "cache page data: ${data.data.size}")
                    pageLists[key] = data.data
                    ApiResult(true, emptyList(), "", "", hasNextPage)
                } else {
                    CrashLogger.logDebug(tag, "get page data: ${data.data.size}")
                    // Load the next page in the background so the following call can use the cache.
                    if (hasNextPage) {
                        // This call waits on the same key mutex until the current block returns,
                        // then runs in this class's scope rather than the caller's.
                        launch(Dispatchers.IO) {
                            getPageData(rootIds, lastCursor, true)
                        }
                    }
                    ApiResult(true, data.data, "", "", hasNextPage)
                }

            } else ApiResult(false, emptyList(), pageData!!.eType, pageData!!.eMsg)
        }
    }

    /**
     * An empty rootIds clears every key instead of the key "".
     */
    suspend fun resetPageRecords(rootIds: List<Long>) {
        if (rootIds.isNotEmpty()) {
            val key = rootIds.joinToString("-")
            CrashLogger.logDebug(tag, "reset page record: $key")
            // Keys never loaded have no mutex and so nothing to clear.
            // keyMutexes is read under globalMutex, which guards its writes in getPageData.
            globalMutex.withLock {
                keyMutexes[key]?.withLock {
                    cursors.remove(key)
                    pageLists.remove(key)
                }
            }
        } else {
            CrashLogger.logDebug(tag, "reset all page record")
            globalMutex.withLock {
                keyMutexes.forEach {
                    it.value.withLock {
                        cursors.remove(it.key)
                        pageLists.remove(it.key)
                    }
                }
            }
        }
    }

    abstract suspend fun fetchPageData(rootIds: List<Long>, lastCursor: String, cursor: String): ApiResult<PageData<List<T>>>
}
