/*
 * Refreshes the list of support email hosts in two stages, and both stages report through the same
 * onResult callback. A local load runs asynchronously in the caller's scope and passes the cached
 * database rows to onResult on the main dispatcher, or the built-in default list when the table is
 * empty. The remote file is fetched only when the stored timestamp is zero or below, not earlier
 * than now, or old enough. If that fetch yields hosts that differ from the local list, the table
 * is replaced and onResult is called a second time with the new list; this second call first
 * awaits the local load, so it never comes before the first.
 */
package app.update

import app.log.DbLogger
import com.talsato.getinsfollow.server.update.db.ConfigDatabase
import app.data.EmailHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import http.RequestFactory
import kotlin.collections.ArrayList

class SupportHostUpdater(
    private val onResult: (List<String>) -> Unit
) {
    /**
     * 在给定 scope 中检查并更新邮件 host 列表。
     */
    suspend fun run(scope: CoroutineScope) {
        // Each call builds a new task, so no state carries over between runs.
        SupportHostUpdateTask(onResult).run(scope)
    }

    /**
     * 加载邮件 host 列表。
     * 优先读取上次下载缓存，不存在时回退到本地默认列表。
     */
    private data class LoadHostListTask(
        private val onResult: (List<String>) -> Unit
    ) {
        /**
         * 加载 host 列表并通知回调。
         */
        suspend fun load(): List<String> {
            val dao = ConfigDatabase.instance.getEmailHostDao()
            val cached = dao.getAll().map { it.host }
            val finalHosts = if (cached.isNotEmpty()) {
                DbLogger.i(
                    tag = AppUpdateManager.TAG,
                    msg = "use last download support email host list."
                )
                cached
            } else {
                DbLogger.i(
                    tag = AppUpdateManager.TAG,
                    msg = "use local default support email host list."
                )
                // Used only when the email host table holds no rows.
                AppUpdateManager.EMAIL_DOMAINS
            }
            // 在主线程通知回调。
            withContext(Dispatchers.Main) {
                NotifyLocalHostsTask(onResult, finalHosts)()
            }
            return finalHosts
        }

        data class NotifyLocalHostsTask(
            private val onResult: (List<String>) -> Unit,
            private val hosts: List<String>
        ) {
            /**
             * 通知当前已解析到的 host 列表。
             */
            operator fun invoke() {
                onResult(hosts)
            }
        }
    }

    /**
     * 主任务：更新邮件域名列表。
     */
    private class SupportHostUpdateTask(
        private val onResult: (List<String>) -> Unit,
    ) {
        /**
         * 执行任务主流程。
         */
        suspend fun run(scope: CoroutineScope) {
            // 1. 先读取本地缓存/默认 host 列表，确保界面能立即拿到可用数据。
            val localTask = LoadHostListTask(onResult)
            // 在当前 scope 中异步读取本地列表。
            val localDeferred = scope.async { localTask.load() }
            DbLogger.i(
                tag = AppUpdateManager.TAG,
                msg = "check support email host update ..."
            )

            // 2. 再向服务端拉取最新 host 列表（带本地缓存时间窗口控制）。
            val hostList = ArrayList<String>()
            val lastUpdateTime = ApiConfig.instance.getLong("email_host_update_time", 0L)
            val nowTime = System.currentTimeMillis()
            // Fetches when the stored time is 0 or less, is not earlier than now, or is at least
            // 21600 * 1000 ms (six hours) old; e.g. a stored value from one hour ago skips the
            // request.
            val needUpdate =
                lastUpdateTime !in 1L until nowTime || nowTime - lastUpdateTime >= 21600 * 1000L

            if (needUpdate) {
                val domain = ApiConfig.instance.apiDomain
                EmailHostUpdateHandler(hostList)(
                    RequestFactory.get("$domain/download/config/hostmx.json", null).execute()
                )
            } else {
                DbLogger.i(
                    tag = AppUpdateManager.TAG,
                    msg = "not need check support email host update"
                )
            }

            // 3. 服务端没有可用数据时结束主任务，不影响已展示的本地列表。
            if (hostList.isEmpty()) {
                // Returning here does not cancel localDeferred, so the local list is still
                // delivered to onResult.
                return
            }

            val finalHostList = localDeferred.await()
            // Equal sizes plus containsAll count as unchanged regardless of order: local [a, b]
            // and remote [b, a] give no update.
            val changed = finalHostList.size != hostList.size || !finalHostList.containsAll(hostList)
            if (!changed) {
                DbLogger.i(
                    tag = AppUpdateManager.TAG,
                    msg = "no support email host need update."
                )
                return
            }
            val dao = ConfigDatabase.instance.getEmailHostDao()
            val hosts = hostList.map { host ->
                EmailHost(host = host)
            }
            // Rows are built from the remote list alone, so after this the stored table matches
            // hostList.
            dao.replaceAll(hosts)
            DbLogger.i(
                tag = AppUpdateManager.TAG,
                msg = "support email host update success."
            )

            // 4. 在主线程通知最新结果给调用方。
            withContext(Dispatchers.Main) {
                NotifyHostsTask(onResult, hostList)()
            }
        }
    }

    private data class NotifyHostsTask(
        private val onResult: (List<String>) -> Unit,
        private val hosts: List<String>
    ) {
        /**
         * 通知自定义回调最终 host 列表。
         */
        operator fun invoke() {
            onResult(hosts)
        }
    }
}
