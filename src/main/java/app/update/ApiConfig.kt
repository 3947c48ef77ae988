/*
 * Preferences store named "api_config", kept as one lazily built, lock-guarded instance, holding
 * server domains, a domain config timestamp and vest display state. shouldShowVest and
 * saveVestVersions work together. Saving joins version codes into "open_vest" and then sets
 * "first_close_vest" when the installed version is among them. Once that flag is set, both methods
 * return early.
 */
package app.update

import android.os.Build
import app.prefs.SharedPrefs
import com.syretor.android.framework.ContextProvider

class ApiConfig : SharedPrefs("api_config") {

    private object ApiConfigFactory : () -> ApiConfig {
        override fun invoke(): ApiConfig {
            return ApiConfig()
        }
    }

    companion object {

        /**
         * JvmName renames the Java getter to instance(), so it does not clash with the explicit
         * getInstance() below.
         */
        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ApiConfigFactory)

        fun getInstance(): ApiConfig = instance

    }

    var apiDomain: String?
        get() = getString("api_domain", "")
        set(value) = putString("api_domain", value)

    var frontendDomain: String?
        get() = getString("frontend_domain", "")
        set(value) = putString("frontend_domain", value)

    var vestPrivacyDomain: String?
        get() = getString("vest_privacy_domain", "")
        set(value) = putString("vest_privacy_domain", value)

    var analyticsDomain: String?
        get() = getString("analytics_domain", "")
        set(value) = putString("analytics_domain", value)

    /**
     * -1 means no domain config time has been stored yet.
     */
    var domainConfigTime: Long
        get() = getLong("domain_config_time", -1)
        set(value) = putLong("domain_config_time", value)

    fun setWebFunctionUrl(url: String) = putString("web_function_url", url)

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    // False when the installed version code is one of the stored "open_vest" versions.
    fun shouldShowVest() : Boolean {
        // With first_close_vest set, the vest stays hidden without looking at stored versions.
        if (getBoolean("first_close_vest", false)) {
            return false
        }
        val value = getString("open_vest") ?: ""
        if (value.isNotEmpty()) {
            val context = ContextProvider.getContext()
            // If the package lookup fails, the version becomes 0, which matches only a stored "0"
            // entry.
            val version: Long = try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                }
            } catch (e: Exception) {
                0L
            }
            val currentVersion = "$version"

            // Exact string match: with open_vest "3,5" and installed version 5, "5" matches and
            // the result is false.
            val versions = value.split(",")
            if (versions.any { versionCode ->
                    currentVersion == versionCode
                }) {
                return false
            }

            return true
        }
        return true
    }

    fun saveVestVersions(list: List<Long>) {
        if (getBoolean("first_close_vest", false)) {
            return
        }
        // Joins the values with commas and no trailing separator, so [3, 5] becomes "3,5". An
        // empty list gives end -1, so the range is empty and an empty string is stored.
        var values = ""
        val valueSize = list.size
        val end = valueSize - 1
        for (index in 0..end) {
            values += if (index >= end) {
                "${list[index]}"
            } else {
                "${list[index]},"
            }
        }
        putString("open_vest", values)
        // Evaluated after the write, so the flag becomes true only when the current version is in
        // the list just saved.
        putBoolean("first_close_vest", !shouldShowVest())
    }

}
