package locale

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import com.syretor.android.framework.SyretorApplication
import java.util.Locale

/**
 * The app language chosen by the user, kept in the prefs "locale_config"; none means the system
 * language, as the application resolves it.
 */
object LocaleHelper {

    private const val PREFS = "locale_config"
    private const val KEY = "locale"

    fun getSavedLocale(context: Context): Locale? {
        val tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        // A missing or empty tag gives null, which means the system language.
        return if (tag.isNullOrEmpty()) null else Locale.forLanguageTag(tag)
    }

    /**
     * The saved locale, else the application's pick among the system languages (null when it has
     * no resolver).
     */
    fun getLocale(context: Context): Locale? {
        // The system configuration is used rather than the app's, so a language already applied to
        // the app does not feed back into the choice.
        val locales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
        // A saved locale always wins. The resolver gets the system languages in preference order.
        return getSavedLocale(context) ?: SyretorApplication.getApplication().getLocaleResolver()
            ?.invoke(context, (0 until locales.size()).map { locales[it] })
    }

    fun saveLocale(context: Context, locale: Locale) {
        // Stored as a BCP 47 tag, e.g. "pt-BR", which forLanguageTag reads back. apply writes
        // asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY, locale.toLanguageTag()).apply()
    }

    /**
     * Sets [locale] as the default and on the configuration of the context's resources.
     */
    @Suppress("DEPRECATION")
    fun updateLocale(context: Context, locale: Locale) {
        // Changes the default for the whole process, not only this context.
        Locale.setDefault(locale)
        val resources = context.resources
        // Copied so the live configuration object is not mutated in place.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        // Affects only these resources; other contexts keep their configuration.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * A context whose resources resolve in [locale].
     */
    fun wrapContext(context: Context, locale: Locale): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        // The given context is left unchanged; only the returned one resolves in the locale.
        return context.createConfigurationContext(configuration)
    }

    // The other names the framework classes call these three under.
    fun setLocale(context: Context, locale: Locale) = saveLocale(context, locale)

    fun applyLocale(context: Context, locale: Locale) = updateLocale(context, locale)

    fun createLocaleContext(context: Context, locale: Locale) = wrapContext(context, locale)
}
