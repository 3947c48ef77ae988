package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app language chosen by the user, kept in the prefs "locale_config"; none means the system
 * language.
 */
object LocaleHelper {

    private const val PREFS = "locale_config"
    private const val KEY = "locale"

    fun getLocale(context: Context): Locale? {
        val tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        return if (tag.isNullOrEmpty()) null else Locale.forLanguageTag(tag)
    }

    fun saveLocale(context: Context, locale: Locale) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY, locale.toLanguageTag()).apply()
    }

    /**
     * Sets [locale] as the default and on the configuration of the context's resources.
     */
    @Suppress("DEPRECATION")
    fun updateLocale(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * A context whose resources resolve in [locale].
     */
    fun wrapContext(context: Context, locale: Locale): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
