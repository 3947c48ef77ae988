/*
 * Narrows the stored products to those active now and meant for the device language, and loads a
 * second list from the bundled "product" asset. Both lists are then handed to the callback on the
 * main thread. The database read and the asset parse run on the caller's dispatcher.
 */
package app.update

import android.content.res.Resources
import android.os.Build
import app.data.Product
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.server.update.db.ConfigDatabase
import java.io.InputStream
import java.util.Locale
import org.json.JSONObject as JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProductConfigUpdater(
    private val callback: (List<Product>, List<Product>) -> Unit
) {

    suspend fun doWork() {
        val databaseProducts = ConfigDatabase.instance.getProductDao().getAll().toMutableList()
        // Epoch seconds, the unit that startTime and endTime are compared against.
        val now = System.currentTimeMillis() / 1000L
        val systemConfiguration = Resources.getSystem().configuration
        val localeList = mutableListOf<Locale>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val listSize = systemConfiguration.locales.size()
            for (index in 0 until listSize) {
                localeList += systemConfiguration.locales[index]
            }
        } else {
            @Suppress("DEPRECATION")
            localeList += systemConfiguration.locale
        }
        // The first entry of the configured locale list is used as the device locale.
        val deviceLocale = localeList[0]
        // Gives the language alone when there is no country, else language_country with the
        // country in lowercase, e.g. en and US give "en_us".
        val deviceLanguage = with(deviceLocale) {
            if (country.isEmpty()) {
                language
            } else {
                val country = country.lowercase(Locale.US)
                "$language" + '_' + country
            }
        }
        // Drop products outside their active time window or not matching the device language.
        for (index in databaseProducts.indices.reversed()) {
            // Walking the indices backwards keeps the remaining ones valid after removeAt.
            val element = databaseProducts[index]
            if (now < element.startTime) {
                databaseProducts.removeAt(index)
                continue
            }
            // An endTime below 1 means no end. With now 1000, endTime 500 is removed, while
            // endTime 1000 is kept because until excludes now.
            if (element.endTime in 1L until now) {
                databaseProducts.removeAt(index)
                continue
            }
            val productLocales = element.productLocales
            if (productLocales.isNotEmpty()) {
                // localeReversed turns the locale list into an exclusion list, so products naming
                // the device language are dropped instead of kept.
                if (element.localeReversed) {
                    if (productLocales.contains(deviceLanguage)) {
                        databaseProducts.removeAt(index)
                        continue
                    }
                } else {
                    if (!productLocales.contains(deviceLanguage)) {
                        databaseProducts.removeAt(index)
                    }
                }
            }
        }
        val assetsProducts = with(AppUpdateManager.instance) {
            var asset: InputStream? = null
            try {
                asset = GetinsFollow.instance.assets.open("product")
                // The asset is read with a single read call into a buffer sized by available(),
                // then decoded as a String.
                val bytes = ByteArray(asset.available())
                asset.read(bytes)
                parseProductList(JsonObject(String(bytes)))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any open, read or parse failure yields an empty asset list instead of aborting
                // the update.
                mutableListOf<Product>()
            } finally {
                try {
                    asset?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The callback always runs on the main dispatcher, whatever dispatcher doWork was called
        // from.
        withContext(Dispatchers.Main) {
            callback(databaseProducts, assetsProducts)
        }
    }

}
