/*
 * Supplies app-wide settings from the ApiConfig store, including domains, feature flags and update
 * checks. It also sends feedback and runs a server call that refreshes the stored domain settings.
 * init compares a saved channel string and, on a mismatch, wipes the update and product tables and
 * resets the version and update time before handing the update check to AppUpdateManager. The
 * domain getters read whatever refreshDomainConfig last stored, and that method only calls the
 * server when its 12-hour cache has lapsed or no API domain is stored. Results reach callers
 * through events posted on MainThread, except the cache hit in refreshDomainConfig.
 */
package account

import android.content.Context
import android.os.Build
import app.data.AppUpdate
import app.data.Product
import app.update.ApiConfig
import app.update.AppUpdateManager
import app.update.ProductConfigUpdater
import app.update.SupportHostUpdater
import callbacks.ApiCallback
import callbacks.ErrorReport
import callbacks.SuccessEvent
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.server.update.db.ConfigDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import http.RequestFactory
import app.log.DbLogger
import app.threading.MainThread
import java.io.File
import java.util.HashMap
import kotlin.math.abs

object AppConfigRepository : ConfigService {
  override fun init(callback: (AppUpdate?) -> Unit) {
    val context = GetinsFollow.context
    val prefs = context.getSharedPreferences("channel_prefs", Context.MODE_PRIVATE)
    // The default is "", so a fresh install never matches the channel and takes the reset branch
    // once.
    val lastChannel = prefs.getString("app_locale_channel", "")
    if (lastChannel != "gp_global_getinsfollow") {
      prefs.edit().putString("app_locale_channel", "gp_global_getinsfollow").apply()
      // 渠道变化时清空本地缓存并重置更新信息
      ConfigDatabase.instance.getAppUpdateDao().deleteAll()
      ConfigDatabase.instance.getProductDao().deleteAll()
      // Stores the installed version code with the reset, or 0 when the package lookup fails.
      ApiConfig.instance.putLong("current_app_version", getCurrentVersionCode(context))
      ApiConfig.instance.putLong("last_update_time", 0L)
    }
    // The configured interval is passed here. checkUpdateNow passes 0 instead.
    AppUpdateManager.checkUpdate(AppUpdateManager.getUpdateIntervalMillis(), callback)
  }

  override fun shouldShowVest(): Boolean = ApiConfig.instance.shouldShowVest()

  override val isOnlineGpEnabled: Boolean get() = ApiConfig.instance.getBoolean("online_gp", false)

  /**
   * Splits on commas without trimming, so "a, b" yields "a" and " b". An unset or empty value
   * gives an empty list rather than a list holding one empty string.
   */
  override val functionLimitPackages: List<String>
    get() {
      val list = ApiConfig.instance.getString("function_limit_pkg_name_list") ?: ""
      return if (list.isEmpty()) emptyList() else list.split(",")
    }

  /**
   * Skips empty values in order. With isVest true it tries vest_privacy_domain, then
   * frontend_domain, then apiDomain, then "". With isVest false the vest domain is not consulted.
   */
  override fun getDomain(isVest: Boolean): String {
    val config = ApiConfig.instance
    return if (isVest) {
      config.getString("vest_privacy_domain", "").takeUnless { it.isNullOrEmpty() }
        ?: config.getString("frontend_domain", "").takeUnless { it.isNullOrEmpty() }
        ?: config.apiDomain ?: ""
    } else {
      config.getString("frontend_domain", "").takeUnless { it.isNullOrEmpty() } ?: config.apiDomain ?: ""
    }
  }

  override fun loadEmailHosts(callback: (List<String>) -> Unit) {
    // Runs on Dispatchers.IO in AppUpdateManager's scope. The callback is handed to the updater
    // rather than invoked here.
    AppUpdateManager.launch(Dispatchers.IO) { SupportHostUpdater(callback).run(this) }
  }

  override fun loadProductDetails(callback: (List<Product>, List<Product>) -> Unit) {
    AppUpdateManager.launch(Dispatchers.IO) { ProductConfigUpdater(callback).doWork() }
  }

  override fun checkUpdateNow(callback: (AppUpdate?) -> Unit) {
    AppUpdateManager.instance.checkUpdate(0, callback)
  }

  override fun getOrigin(): String = "android_release"

  override fun getWebFunctionUrl(): String = ApiConfig.instance.getString("web_function_url", "") ?: ""

  override fun sendFeedback(email: String, issueType: String, content: String, deviceInfo: String, userAccount: String, packageName: String?, imagePaths: List<File>?, cb: ApiCallback) {
    val apiDomain = ApiConfig.instance.apiDomain ?: ""
    val url = apiDomain + "/api/frontend/site/contact"

    // 构造参数并签名
    val params = FeedbackParamsBuilder(email, issueType, content, deviceInfo, userAccount, null)
    val signedBody = RequestSigner.signParams(params)

    // Without images the signed body goes as a plain POST. With images it becomes the signed_body
    // field of a multipart upload, with each file under "file[]".
    if (imagePaths.isNullOrEmpty()) {
      ServerApi.post(url, signedBody, "sendFeedbackEmail", cb) { MainThread.post(SuccessEvent(cb)) }
    } else {
      val uploadParams = HashMap<String, String>()
      uploadParams["signed_body"] = signedBody
      uploadParams["sign_version"] = "1"

      val task = RequestFactory.upload(url, "file[]", imagePaths, null)
      task.setOnFailure(FailureResponseHandler("sendFeedbackEmail", uploadParams, cb, true))
      task.setOnSuccess(
        SuccessResponseHandler(
          "sendFeedbackEmail",
          uploadParams,
          cb,
          true,
          DefaultErrorFilter
        ) { MainThread.post(SuccessEvent(cb)) })

      task.setParams(uploadParams).enqueue()
    }
  }

  override fun refreshDomainConfig(callback: (Boolean) -> Unit) {
    val lastConfigTime = ApiConfig.instance.getLong("domain_config_time", -1)
    // 12 × 60 × 60 × 1000 = 43,200,000 ms. abs measures a timestamp stored in the future (clock
    // set back) by its distance, so one stored 1 h ahead still counts as fresh. The default -1
    // fails the > 0 test, so a config that was never fetched always refetches.
    val isValidTime = lastConfigTime > 0 && abs(System.currentTimeMillis() - lastConfigTime) < (12 * 60 * 60 * 1000L)

    // A cache hit calls the callback synchronously on the caller's thread. The other paths report
    // through apiCallback or the events posted below.
    if (isValidTime && !ApiConfig.instance.apiDomain.isNullOrEmpty()) {
      callback(true)
      return
    }

    // Adapts the Boolean callback to ApiCallback, so the error and success paths end in
    // callback(false) or callback(true).
    val apiCallback = object : ApiCallback {
      override fun onError(errorType: String, errorMsg: String) = callback(false)
      override fun onSuccess() = callback(true)
    }

    val signedBody = RequestSigner.sign(DebugFlagBuilder)
    // The bootstrap URL can be pointed elsewhere (a local server) by the api_config setting.
    val configUrl = ApiConfig.instance.getString("server_config_url", "https://www.config-host.example/api/main/getserverconfig").orEmpty()

    ServerApi.post(configUrl, signedBody, "getDomainConfig", apiCallback) { json ->
      val config = json.getJSONObject("domain_config")
      val api = config.optString("api_domain", "")
      val frontend = config.optString("frontend_domain", "")
      val vest = config.optString("vest_privacy_domain", "")
      val analytics = config.optString("analytics_domain", "")
      val webFunctionUrl = config.optString("web_function_url", "")

      // Only a non-empty api_domain replaces the stored domains. The other fields are then
      // overwritten even when empty, and the timestamp restarts the 12-hour window.
      if (!api.isNullOrEmpty()) {
        ApiConfig.instance.apiDomain = api
        ApiConfig.instance.frontendDomain = frontend ?: ""
        ApiConfig.instance.vestPrivacyDomain = vest ?: ""
        ApiConfig.instance.analyticsDomain = analytics ?: ""
        ApiConfig.instance.setWebFunctionUrl(webFunctionUrl ?: "")
        ApiConfig.instance.domainConfigTime = System.currentTimeMillis()
      } else if (ApiConfig.instance.apiDomain.isNullOrEmpty()) {
        DbLogger.log("[warn]api-getDomainConfig, network_exception: ")
        MainThread.post(ErrorReport(apiCallback, "network_exception", ""))
        return@post
      }

      // 成功也在 apiCallback 里触发
      MainThread.post(SuccessEvent(apiCallback))
    }
  }

  private fun getCurrentVersionCode(context: Context): Long {
    return try {
      val info = context.packageManager.getPackageInfo(context.packageName, 0)
      // longVersionCode exists from API 28 (P). Older devices use the int versionCode widened to
      // Long.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    } catch (e: Exception) {
      0L
    }
  }
}
