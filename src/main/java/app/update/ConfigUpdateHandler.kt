/*
 * Handles the response of the configuration update request. On success it parses the JSON body and
 * writes, in order, the update interval, the upgrade and product tables, the online_gp flag, the
 * closed vest versions and the package name list, then sets the shared updated flag. Being an
 * (ApiResponse) -> Unit, it is invoked directly with a response. All writes sit in one try block,
 * so a failure part way leaves the earlier writes in place and skips the later ones, including the
 * flag.
 */
package app.update

import app.log.DbLogger
import com.talsato.getinsfollow.server.update.db.ConfigDatabase
import app.prefs.PutIntAction
import app.log.CrashLogger
import app.api.ApiLog
import org.json.JSONObject
import kotlin.jvm.internal.Ref
import http.ApiResponse

class ConfigUpdateHandler(
    /// Request parameters, logged with the response body.
    private val requestParams: HashMap<String, String>,

    /// Preference storage for update flags.
    private val preferences: ApiConfig,

    /// Update flag mutated by this handler.
    private val updated: Ref.BooleanRef
) : (ApiResponse) -> Unit {
    /**
     * 处理配置更新接口响应并写入本地缓存。
     */
    override fun invoke(response: ApiResponse) {
        // 1. 接口返回失败，直接记录并终止更新流程，避免写入脏数据。
        if (!response.isSuccess) {
            // A failed response is only logged and nothing is written, so updated keeps whatever
            // value it had before.
            DbLogger.w(
                tag = AppUpdateManager.TAG,
                msg = response.toString()
            )
            return
        }
        val body = response.body()
        ApiLog.printWithParams(0, AppUpdateManager.TAG, requestParams, "body=$body")
        try {
            // 2. 解析 JSON 主体，并保存更新间隔时间。
            val jo = JSONObject(body)
            // getLong throws when config_update_time is missing or not numeric, which jumps to the
            // catch before anything is stored; toInt keeps only the low 32 bits of the long.
            val updateTime = jo.getLong("config_update_time").toInt()
            preferences.edit(PutIntAction("config_update_interval_time", updateTime))

            // 3. 同步所有远程配置表与开关项。
            ConfigDatabase.instance.getAppUpdateDao().replaceAll(
                AppUpdateManager.parseUpgradeList(
                    jo
                )
            )
            ConfigDatabase.instance.getProductDao()
                .replaceAll(AppUpdateManager.parseProductList(jo))
            preferences.putBoolean(
                "online_gp",
                jo.optBoolean("online_gp", false)
            )

            // 4. 更新本地 API 相关缓存（版本列表与包名列表）。
            preferences.saveVestVersions(
                if (jo.has("close_vest_versions")) {
                    val array = jo.getJSONArray("close_vest_versions")
                    val list = ArrayList<Long>()
                    for (i in 0 until array.length()) {
                        // An element that is not a number throws here. The catch below logs
                        // it, and the package list and updated flag are then not written.
                        list.add(array.getLong(i))
                    }
                    list
                } else {
                    emptyList()
                }
            )
            preferences.putString(
                "function_limit_pkg_name_list",
                (if (jo.has("installed_pkg_name_list")) {
                    val array = jo.getJSONArray("installed_pkg_name_list")
                    val pkgList = ArrayList<String>()
                    for (i in 0 until array.length()) {
                        // A non-string element fails this cast with a ClassCastException, which
                        // the catch below handles just like the number case above.
                        pkgList.add(array.get(i) as String)
                    }
                    pkgList
                } else {
                    emptyList()
                }).joinToString(",")
            )
            // Reached, and the flag set, only after every write above has succeeded.
            updated.element = true

            DbLogger.i(tag = AppUpdateManager.TAG, msg = "update end")
        } catch (e: Exception) {
            // 5. 解析或写库失败时记录错误，避免崩溃中断主流程。
            ApiLog.print(2, AppUpdateManager.TAG, null, null, CrashLogger.stackTraceToString(e))
        }
    }
}
