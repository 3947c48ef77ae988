/*
 * Turns the server's app configuration into product and upgrade records, decides when that
 * configuration is fetched again, and picks which stored upgrade applies to the running app.
 * checkUpdate is the entry point. It compares the time since the last fetch with the requested
 * delay, and either schedules a WorkManager job or posts a signed request on the IO dispatcher.
 * After the request it stamps last_update_time and schedules the next run one interval later.
 * selectAvailableUpgrade then filters the upgrades held in the config database by version and
 * device locale. The timing methods share current_app_version and last_update_time in ApiConfig,
 * and the object itself is the lock that serialises fetches.
 */
package app.update

import account.ClientSettingsBuilder
import account.RequestSigner
import android.content.Intent
import android.content.res.Resources
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import app.api.ApiLog
import app.data.AppUpdate
import app.data.EquivalentInfo
import app.data.Product
import app.data.Tag
import app.log.CrashLogger
import com.syretor.android.framework.message.SyretorMessageManager
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.server.update.ConfigUpdateWorker
import com.talsato.getinsfollow.server.update.db.ConfigDatabase
import scope.AppScopes
import http.RequestFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/** org.json has no getNumber: the value as a Number. */
private fun JSONObject.getNumber(key: String): Number = get(key) as Number

/** The element at index, as the caller's type. */
@Suppress("UNCHECKED_CAST")
private fun <T> JSONArray.get(index: Int): T = get(index) as T

/**
 * 客户端配置更新管理器
 */
object AppUpdateManager : CoroutineScope by AppScopes.create() {
    /**
     * Returns the object itself, so callers written against an instance accessor reach the same
     * singleton.
     */
    val instance get() = this

    /**
     * Used as the tag for every ApiLog call in this object.
     */
    val TAG: String = AppUpdateManager::class.java.simpleName

    val EMAIL_DOMAINS = listOf(
        "gmail.com", "hotmail.com", "yahoo.com", "gamil.com", "email.com", "fear.com", "outlook.com",
        "icloud.com", "smlmail.com", "mailboxt.com", "mail.com", "mail.ru", "live.com", "yahoo.com.br",
        "hotmail.es", "yahoo.com.tw", "qq.com", "outlook.es", "yopmail.com", "gmail.com.br",
        "yahoo.co.id", "ttirv.net", "hotmail.fr", "ymail.com", "yandex.com", "outlook.fr",
        "bol.com.br", "rediffmail.com", "bk.ru", "brave.com", "outlook.com.br", "hotmail.com.br",
        "yahoo.in", "alrmail.com", "facebook.com", "live.fr", "googlemail.com", "msn.com",
        "yahoo.fr", "me.com", "163.com", "126.com"
    )

    @WorkerThread
    fun selectAvailableUpgrade(): AppUpdate? {
        val updateDb = ConfigDatabase.instance
        // Copies the stored upgrades into a mutable list so entries that do not apply can be
        // removed in place; the selection below is made from whatever survives.
        val updates = updateDb.getAppUpdateDao().getAll().toMutableList()
        if (updates.isNotEmpty()) {
            val appContext = GetinsFollow.context
            // Stays 0 when the package lookup throws, so then the version test below drops only
            // upgrades whose version code is 0 or less.
            var currVersionCode = 0L
            try {
                val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName,
                    0)
                // From Android P the long version code is read; older releases only offer the int
                // versionCode, widened here.
                currVersionCode = if (SDK_INT >= VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                }
            } catch (_: Exception) {
            }
            /*
             * 获取设备的语言区域匹配方式：
             *
             * 1、获取系统设备首选语言列表(可能有多个)
             * 2、合并匹配语言，格式为：`am_et` 或者 `zh_cn` 。如果语言缺少地区，则只有语言部分，比如 `en`
             */
            val currLocales = ArrayList<Locale>()
            // From Android N every preferred locale is collected in order; before that only the
            // single configuration locale exists. Only the first entry is used below.
            if (SDK_INT >= VERSION_CODES.N) {
                val localeList = Resources.getSystem().configuration.locales
                val listLength = localeList.size()
                if (listLength > 0) {
                    for (index in 0 until listLength) {
                        currLocales.add(localeList[index])
                    }
                }
            } else {
                @Suppress("DEPRECATION")
                currLocales.add(Resources.getSystem().configuration.locale)
            }
            val rawLocale = currLocales[0]
            // Builds the key compared with targetLocales: language zh with country CN gives zh_cn,
            // and a locale with no country gives just its language, such as en. parseUpgradeList
            // normalises server lists to the same shape, so zh-CN there matches zh_cn here.
            val currLocale = if (rawLocale.country.isEmpty()) {
                rawLocale.language
            } else {
                rawLocale.language + "_" + rawLocale.country.lowercase(Locale.US)
            }

            // 倒序遍历，删除元素不影响尚未访问的下标
            for (index in updates.indices.reversed()) {
                val update = updates[index]
                // Drops every upgrade that is not newer: with current code 120, upgrades with code
                // 120 or lower are removed.
                if (currVersionCode >= update.versionCode) {
                    // 当前版本已经是最新的了，或版本未找到，直接删除版本库中的元素
                    updates.removeAt(index)
                    continue
                }

                // An empty targetVersions list means no version restriction; otherwise reversed
                // turns it into an exclusion list. With list [118, 119] and current 119,
                // reversed=true removes the upgrade and reversed=false keeps it.
                if (update.targetVersions.isNotEmpty()) {
                    if (update.targetVersionReversed) {
                        if (update.targetVersions.contains(currVersionCode)) {
                            updates.removeAt(index)
                            continue
                        }
                    } else if (!update.targetVersions.contains(currVersionCode)) {
                        updates.removeAt(index)
                        continue
                    }
                }

                // Same include/exclude rule applied to the locale key; no continue follows because
                // this is the last test for the entry.
                if (update.targetLocales.isNotEmpty()) {
                    if (update.targetLocaleReversed) {
                        if (update.targetLocales.contains(currLocale)) {
                            updates.removeAt(index)
                        }
                    } else if (!update.targetLocales.contains(currLocale)) {
                        updates.removeAt(index)
                    }
                }
            }
        }

        // 最终选择出来的版本
        val selectedUpdate = updates.firstOrNull { it.updateType == 2 }
            ?: updates.firstOrNull()
        // 如果更新列表返回，需要发送到外部
        if (selectedUpdate != null) {
            // An upgrade with updateType 2 is preferred over all others; otherwise the first
            // survivor in the order getAll returned wins. Only a non-null choice is broadcast,
            // carried under KEY_APP_UPDATE.
            val intent = Intent("com.syretor.android.message.event.ACTION_APP_UPDATE")
            intent.putExtra("KEY_APP_UPDATE", selectedUpdate)
            SyretorMessageManager.sendBroadcast(intent)
        }
        return selectedUpdate
    }

    @AnyThread
    fun parseProductList(config: JSONObject): List<Product> {
        // Reads config.product.list. A missing object, list or required field throws, so one
        // malformed item fails the whole parse instead of being skipped.
        val listArray = config.getJSONObject("product").getJSONArray("list")
        val productList: MutableList<Product> = ArrayList()
        for (loopIndex in 0 until listArray.length()) {
            val itemNode = listArray.get<JSONObject>(loopIndex)
            // product_id, product_type, payment_type and purchase_quantity are required JSON
            // numbers: getNumber casts, so a quoted number throws ClassCastException. The other
            // fields fall back to the defaults passed to opt*.
            val productId = itemNode.getNumber("product_id").toLong()
            val productType = itemNode.getNumber("product_type").toInt()
            val cycleType = itemNode.optInt("cycle_type", 1)
            val paymentType = itemNode.getNumber("payment_type").toInt()
            val gpProductId = itemNode.optString("gp_product_id", "")
            val originalPrice = itemNode.optLong("original_price", 0L)
            val finalPrice = itemNode.optLong("price", 0L)
            val originalPriceDecimal = itemNode.optDouble("original_price_decimal", 0.0)
            val finalPriceDecimal = itemNode.optDouble("price_decimal", 0.0)
            val promoteSaleType = itemNode.optInt("promote_sale_type", 0)
            val purchaseQuantity = itemNode.getNumber("purchase_quantity").toLong()

            // restriction is optional; without it the sale times are 0 and the locale list is
            // empty and not reversed. When it is present, start_time, end_time and locale are all
            // required.
            val restrictNode: JSONObject? = itemNode.optJSONObject("restriction")
            val saleBeginTime = restrictNode?.getNumber("start_time")?.toLong() ?: 0L
            val saleEndTime = restrictNode?.getNumber("end_time")?.toLong() ?: 0L

            val localeNode = restrictNode?.getJSONObject("locale")
            val localeArray: MutableList<String> = localeNode?.let { node ->
                val langArray = node.getJSONArray("list")
                val langList: MutableList<String> = ArrayList()
                for (langIndex in 0 until langArray.length()) {
                    // Normalised like upgrade locales, so pt-BR becomes pt_br.
                    val rawLang = langArray.get<String>(langIndex).replace("-", "_")
                    langList.add(rawLang.lowercase(Locale.US))
                }
                langList
            } ?: ArrayList()
            val localeReversed = localeNode?.getBoolean("reversed") ?: false

            // LinkedHashMap keeps gift types in first-seen order; a repeated type keeps its
            // position but takes the later quantity.
            val giveArray: MutableMap<Long, Long> = LinkedHashMap()
            val giveNode: JSONArray? = itemNode.optJSONArray("gives")
            if (giveNode != null) {
                for (giveIndex in 0 until giveNode.length()) {
                    val giveItem = giveNode.get<JSONObject>(giveIndex)
                    val giveProduct = giveItem.optLong("quantity", 0L)
                    // Gifts with a missing or non-positive quantity are skipped before type is
                    // read, so such entries need no type field.
                    if (giveProduct > 0) {
                        val giveType = giveItem.getNumber("type").toLong()
                        giveArray[giveType] = giveProduct
                    }
                }
            }
            /*
             * 标签字段
             */
            val extTag = itemNode.optJSONObject("tag")?.let {
                // A tag object without type yields no Tag; content is optional.
                if (it.has("type")) {
                    val extTagType = it.getNumber("type").toInt()
                    val extTagContent = it.optString("content", "")
                    Tag(extTagType, extTagContent)
                } else {
                    null
                }
            }

            // count_down_time is given in minutes and stored in milliseconds: 5 becomes 5 × 60 ×
            // 1000 = 300000.
            val productCountDownDuration = itemNode.optLong("count_down_time", 0L) * 60 * 1000L
            val productIsShowHotTag = itemNode.optBoolean("is_show_hot_tag", false)
            val productIsSelected = itemNode.optBoolean("is_selected", false)

            /*
             * 币种换算参考信息
             */
            val equivalentInfo = itemNode.optJSONObject("equivalent")?.let {
                // Both type and quantity must be present, otherwise no EquivalentInfo is built.
                if (it.has("type")
                    && it.has("quantity")) {
                    val eType = it.getNumber("type").toInt()
                    val eQuantity = it.getNumber("quantity").toInt()
                    EquivalentInfo(eType, eQuantity)
                } else {
                    null
                }
            }

            val requirePostCount = itemNode.optInt("require_post_count", 0)

            val regionId = itemNode.optInt("region_id", 0)
            val productIsAdVipProduct = itemNode.optBoolean("is_vip_product", false)
            val productIsVestUse = itemNode.optBoolean("is_vest_use", false)

            // Arguments are positional, so their order must match Product's constructor; the
            // trailing 0L is a fixed value for its last parameter.
            val productInfo = Product(
                productId, gpProductId,
                productType, cycleType, paymentType,
                originalPrice, originalPriceDecimal,
                finalPrice, finalPriceDecimal,
                promoteSaleType,
                purchaseQuantity, saleBeginTime, saleEndTime,
                localeArray,
                localeReversed, giveArray, extTag,
                productCountDownDuration, productIsShowHotTag, productIsSelected,
                equivalentInfo,
                requirePostCount,
                regionId,
                productIsAdVipProduct,
                productIsVestUse,
                0L,
            )
            productList.add(productInfo)
        }

        return productList
    }

    @AnyThread
    fun parseUpgradeList(config: JSONObject) : MutableList<AppUpdate> {
        // Unlike products, every upgrade field is required: a missing key or a wrong type aborts
        // the whole list.
        val updates = config.getJSONObject("upgrade")
        val list = updates.getJSONArray("list")
        val result: MutableList<AppUpdate> = ArrayList()
        for (index in 0 until list.length()) {
            /*
             * 完全按照服务器配置数据读出数据。类型为:
             * - apk_version_code(long)
             * - apk_version_name(string)
             * - apk_url(string)
             * - apk_md5(string)
             * - update_type(int，升级弹窗模式)
             */
            val upgrade = list.get<JSONObject>(index)
            val versionCode = upgrade.getNumber("apk_version_code").toLong()
            val versionName = upgrade.getString("apk_version_name")
            val apkUrl = upgrade.getString("apk_url")
            val apkMD5 = upgrade.getString("apk_md5")
            val updateType = upgrade.getNumber("update_type").toInt()
            // target_version and target_locale each carry a list plus a reversed flag, which
            // selectAvailableUpgrade reads as include or exclude lists.
            val targetVersion = upgrade.getJSONObject("target_version")
            val targetVList = targetVersion.getJSONArray("list")
            val targetVListArray: MutableList<Long> = ArrayList()
            for (vIndex in 0 until targetVList.length()) {
                val vItem = targetVList.getLong(vIndex)
                targetVListArray.add(vItem)
            }
            val targetVReversed = targetVersion.getBoolean("reversed")
            val targetLocale = upgrade.getJSONObject("target_locale")
            val targetLList = targetLocale.getJSONArray("list")
            val targetLListArray: MutableList<String> = ArrayList()
            for (lIndex in 0 until targetLList.length()) {
                /*
                 * 统一语言格式：`-` 替换为 `_`，并转为小写
                 */
                val lItem = targetLList.get<String>(lIndex).replace("-", "_")
                targetLListArray.add(lItem.lowercase(Locale.US))
            }
            val targetLReversed = targetLocale.getBoolean("reversed")

            val whatIsNew = upgrade.getJSONObject("what_is_new")
            // Maps each lower-cased locale to one text, and a repeated locale overwrites the
            // earlier entry. These keys are only lower-cased, without the '-' to '_' step used for
            // target locales.
            val descMap = HashMap<String, String>()
            val descItems = whatIsNew.getJSONArray("describe")
            for (i in 0 until descItems.length()) {
                val sub = descItems.get<JSONObject>(i)
                val subLocale = sub.getString("locale").lowercase(Locale.US)
                descMap[subLocale] = sub.getString("txt")
            }

            val msgMap: MutableMap<String, MutableList<String>> = HashMap()
            // 先按照内容的顺序生成组
            val contList = whatIsNew.getJSONArray("content_list")
            // content_list is an array of groups, each an array of locale/txt objects, and texts
            // are appended per locale in group order. For example, [[en:A, zh:B], [en:C]] gives en
            // → [A, C] and zh → [B].
            for (i in 0 until contList.length()) {
                val cont = contList.get<JSONArray>(i)
                for (j in 0 until cont.length()) {
                    val sub = cont.get<JSONObject>(j)
                    val locale = sub.getString("locale").lowercase(Locale.US)
                    msgMap.getOrPut(locale) { mutableListOf() }
                        .add(sub.getString("txt"))
                }
            }

            result.add(
                AppUpdate(versionCode, versionName, apkUrl, apkMD5, updateType,
                    targetVListArray, targetVReversed, targetLListArray, targetLReversed,
                    descMap, msgMap, 0L
                )
            )
        }

        return result
    }

    /**
     * Returns milliseconds since the last fetch. When the installed version code differs from the
     * stored one, the stored time is reset to 0. The result is then the full current epoch time,
     * so any realistic delay in checkUpdate counts as elapsed and a fetch follows each app
     * upgrade.
     */
    fun getTimeSinceLastUpdate(): Long {
        /*
         * 每次用户更新应用版本，都需要重新加载配置更新。
         */
        val lastVersion = ApiConfig.getInstance().getLong("current_app_version", 0)
        // 读取当前应用的版本号
        val app = GetinsFollow.getInstance()
        // If the lookup fails, the code stays 0 and is compared and stored as 0.
        var currVersionCode = 0L
        try {
            val packageInfo = app.packageManager.getPackageInfo(app.packageName,
                0)
            currVersionCode = if (SDK_INT >= VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (_: Exception) {
        }
        // 比较上次和当前的版本号，如果一致，则不做任何处理
        if (lastVersion != currVersionCode) {
            // 保存当前应用的版本号
            ApiConfig.getInstance().putLong("current_app_version", currVersionCode)
            // 清空上一次的更新时间戳
            ApiConfig.getInstance().putLong("last_update_time", 0)
        }

        val lastUpdateTime = ApiConfig.getInstance().getLong("last_update_time", 0L)
        val finalTime = System.currentTimeMillis()
        // When the clock is not past the stored time, Long.MAX_VALUE is returned, so checkUpdate
        // treats the interval as elapsed instead of waiting.
        return if (finalTime > lastUpdateTime) {
            finalTime - lastUpdateTime
        } else {
            Long.MAX_VALUE
        }
    }

    /**
     * 返回服务更新间隔，单位是ms
     */
    fun getUpdateIntervalMillis(): Long {
        // Stored in hours, defaulting to 24, and 0 is read as 12: 24 gives 86400000 ms and 0 gives
        // 43200000 ms.
        val intervalHour = ApiConfig.getInstance().getInt("config_update_interval_time", 24)
        return (if (intervalHour == 0) 12 else intervalHour) * 3600000L
    }

    /**
     * 安排一次配置更新，延迟指定的时间后执行
     */
    fun scheduleDelayedUpdate(delayMills: Long) {
        // The job runs only with a connected network and battery not low, so it may start later
        // than the given delay.
        val workConstraints =
            androidx.work.Constraints.Builder() // 网络联通
                .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED) // 电量充足
                .setRequiresBatteryNotLow(true)
                .build()

        val workRequest: androidx.work.OneTimeWorkRequest = androidx.work.OneTimeWorkRequest.Builder(ConfigUpdateWorker::class.java) // 指定工作的约束条件
            .setConstraints(workConstraints)
            .setInitialDelay(delayMills, TimeUnit.MILLISECONDS)
            .build()

        try {
            // The unique name with REPLACE keeps at most one pending config update: each call
            // replaces whatever was queued before, so the latest delay wins.
            androidx.work.WorkManager
                .getInstance(GetinsFollow.context)
                    // 以 `uniqueWorkName` 为唯一键
                .beginUniqueWork(
                    "ConfigUpdater", androidx.work.ExistingWorkPolicy.REPLACE,
                    workRequest
                )
                .enqueue()
            ApiLog.info(TAG, "updateDelayed: OK(${delayMills})")
        } catch (e: Throwable) {
            // A failure to reach WorkManager is logged and swallowed, leaving no scheduled run.
            ApiLog.warn(TAG, CrashLogger.stackTraceToString(e))
        }
    }

    /**
     * 检查配置更新：距上次更新不足 [delay] 时只安排延迟更新并回调 null，
     * 否则立即请求配置，完成后在主线程回调可用的升级信息。
     */
    fun checkUpdate(delay: Long, callback: ((AppUpdate?) -> Unit)?) {
        // A delay of 0 or less skips the time check and always fetches. Example: delay 24 h with
        // the last fetch 10 h ago leaves 14 h, so a job is scheduled and the callback gets null at
        // once, on the caller's thread.
        if (delay > 0L) {
            val delayMills = delay - getTimeSinceLastUpdate()
            if (delayMills > 0) {
                ApiLog.info(TAG, "updateCheck: need delay($delayMills)")
                scheduleDelayedUpdate(delayMills)
                // 设置回调为空
                callback?.invoke(null)
                return
            }
        }

        // Runs in this object's own scope, so checkUpdate returns before the request finishes.
        launch(Dispatchers.IO) {
            // Locking on the object serialises concurrent checks. The delay test is repeated
            // inside because a run that held the lock first may have just stamped
            // last_update_time. The block holds no suspending call; the switch to Main comes only
            // after it.
            val checkUpdated = synchronized(this@AppUpdateManager) {
                val apiConfig = ApiConfig.getInstance()

                if (delay > 0L) {
                    val elapsed = delay - getTimeSinceLastUpdate()
                    if (elapsed > 0L) {
                        scheduleDelayedUpdate(elapsed)
                        ApiLog.info(TAG, "updateConfig: need delay($elapsed)")
                        return@synchronized false
                    }
                }

                ApiLog.info(TAG, "start update")
                val updateCheckedFinished = Ref.BooleanRef()
                val apiDomain = ApiConfig.getInstance().apiDomain ?: ""
                val path = "${apiDomain}/api/v1/main/getappconfig"
                /*
                 * 请求参数编码
                 */
                val requestItem = ClientSettingsBuilder(true, false)
                // The client settings are signed and sent as signed_body with sign_version 1.
                val signedBody = RequestSigner.sign(requestItem)
                val requestParams = hashMapOf(
                    "signed_body" to signedBody,
                    "sign_version" to "1",
                )

                /*
                 * 执行网络请求，处理结果由 ConfigUpdateHandler 写入 updateCheckedFinished
                 */
                val req = RequestFactory.post(
                    path, requestParams
                )
                // The handler is invoked with the executed response on this IO thread; its verdict
                // is read from updateCheckedFinished after it returns.
                ConfigUpdateHandler(requestParams, apiConfig, updateCheckedFinished)(
                    req.execute()
                )
                // Once execute and the handler return normally, the timestamp and next run are set
                // whatever verdict the handler left, so an unsuccessful check also waits a full
                // interval.
                apiConfig.putLong("last_update_time", System.currentTimeMillis())
                ApiLog.info(TAG, "updateConfig: completed")
                scheduleDelayedUpdate(getUpdateIntervalMillis())
                updateCheckedFinished.element
            }

            // A false result, from a postponed check or a handler that did not mark success,
            // reports null on Main. Otherwise the stored upgrades are filtered and broadcast, and
            // the choice is passed to the callback on Main.
            if (! checkUpdated) {
                callback?.let {
                    withContext(Dispatchers.Main) {
                        it.invoke(null)
                    }
                }
            } else {
                val update = selectAvailableUpgrade()
                callback?.let {
                    withContext(Dispatchers.Main) {
                        it.invoke(update)
                    }
                }
            }
        }
    }
}
