/*
 * Fills a request JSON object with the client's language and a set of feature flags. The language
 * is read from the app context's current configuration. Two of the flags come from the constructor
 * and three are fixed.
 */
package account

import android.os.Build
import com.syretor.android.framework.ContextProvider
import java.util.ArrayList
import java.util.Locale
import org.json.JSONObject as JsonObject

class ClientSettingsBuilder(
    private val cycleProductEnabled: Boolean,
    private val invitationEnabled: Boolean
) : Function1<JsonObject, Unit> {
    override fun invoke(payload: JsonObject) {
        val config = ContextProvider.mContext.resources.configuration
        val locales = ArrayList<Locale>()
        // On API 24 and up, every configured locale is collected in priority order. Older versions
        // expose only the single config.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = config.locales
            val size = localeList.size()
            for (i in 0 until size) {
                locales.add(localeList[i])
            }
        } else {
            locales.add(config.locale)
        }
        // Only the first locale's language code is sent, for example "en" for en-US. locales[0]
        // throws if no locale was collected.
        payload.put("client_lan", locales[0].language)
        payload.put("cycle_product_enable", cycleProductEnabled)
        payload.put("invitation_enable", invitationEnabled)
        // These three flags are always sent as true, unlike the two passed in.
        payload.put("auto_like_enable", true)
        payload.put("region_product_enable", true)
        payload.put("vest_product_enable", true)
    }
}
