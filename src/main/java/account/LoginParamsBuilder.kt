/*
 * Fills a login request JSON object with the credentials, the application id, the client's
 * language and the invitation flag. The language is read from the app context's configuration in
 * the same way ClientSettingsBuilder reads it.
 */
package account

import android.os.Build
import com.syretor.android.framework.ContextProvider
import java.util.ArrayList
import java.util.Locale
import org.json.JSONObject as JsonObject

/**
 * Login 请求参数构建
 */
class LoginParamsBuilder(
    private val account: String,
    private val password: String,
    private val applicationId: String,
    private val invitationEnabled: Boolean
) : Function1<JsonObject, Unit> {
    override fun invoke(params: JsonObject) {
        params.put("account", account)
        params.put("password", password)
        params.put("application_id", applicationId)
        val config = ContextProvider.mContext.resources.configuration
        val locales = ArrayList<Locale>()
        // API 24 and up return a locale list in priority order. Earlier versions give only the
        // single config.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = config.locales
            val size = localeList.size()
            for (i in 0 until size) {
                locales.add(localeList[i])
            }
        } else {
            locales.add(config.locale)
        }
        // Only the first locale's language is sent, for example "zh" for zh-CN. This throws if no
        // locale was collected.
        params.put("client_lan", locales[0].language)
        params.put("invitation_enable", invitationEnabled)
    }
}
