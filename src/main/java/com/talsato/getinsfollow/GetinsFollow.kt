/*
 * Application subclass that supplies the framework with a locale resolver, a splash decision, a
 * screen-adaptation width, a default channel and a message action class, and exposes the running
 * application as a lazily resolved singleton. initFramework sets showSplash and ScreenAdapter
 * before the superclass setup runs. getLocaleResolver maps the system locale list onto
 * R.array.base_language_codes and falls back to English.
 */
package com.talsato.getinsfollow

import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import account.ServerLocator
import account.check.RequiredAppsCheck
import screen.ScreenAdapter
import com.syretor.android.framework.SyretorApplication
import com.talsato.getinsfollow.framwork.message.MessageAction
import java.util.Locale

class GetinsFollow : SyretorApplication() {

    companion object {
        // getInstance() is the form the callers use; the JVM name keeps it apart from the getter.
        @get:JvmName("instance")
        val instance: GetinsFollow by lazy {
            // Resolved once on first access; the cast throws if the registered application is not
            // a GetinsFollow.
            SyretorApplication.getApplication() as GetinsFollow
        }

        fun getInstance() = instance

        @get:JvmName("context")
        val context: Context by lazy {
            // The application object itself serves as the context, so it lives as long as the
            // process.
            instance
        }

        fun getContext() = context

    }

    var showSplash = true

    // Picks the first app language that matches a system locale, preferring an exact country match.
    private val localeResolver = { context: Context, sysLocaleList: List<Locale> ->
        var result: Locale = Locale.ENGLISH

        val baseLanguageCodes: Array<String> = context.resources.getStringArray(R.array.base_language_codes)

        for (sysLocale in sysLocaleList) {

            val sysLanguage = sysLocale.language
            val country = sysLocale.country.lowercase(Locale.US);
            val find = find@{ baseLanguageCodes: Array<String> ->
                var resourceName = ""
                var weaklyMatch = ""
                // Example: with codes en, pt_br and pt_pt, a pt-BR locale finds pt_br exactly and
                // breaks, while pt-AO keeps the last prefix match, pt_pt; an empty country matches
                // the first prefix hit, since endsWith of an empty string is true.
                for (appLocale: String in baseLanguageCodes) {
                    if(appLocale.startsWith(sysLanguage)) {
                        if(appLocale.endsWith(country)) {
                            resourceName = appLocale
                            break
                        } else {
                            weaklyMatch = appLocale
                        }
                    }
                }
                if(resourceName.isNotEmpty()) return@find resourceName
                if(weaklyMatch.isNotEmpty()) return@find weaklyMatch
                return@find ""
            }

            val resourceName = find(baseLanguageCodes)
            if (resourceName.isNotEmpty()) {
                // Split at the first underscore only, so pt_br becomes Locale(pt, BR) and en
                // becomes Locale(en) with an empty country.
                var languageCountry = if (resourceName.contains("_")) {
                    resourceName.split("_".toRegex(), 2).map { it.trim() }
                } else {
                    listOf(resourceName, "")
                }
                result = Locale(languageCountry[0], languageCountry[1].uppercase(Locale.US))
                break
            }
        }

        result
    }

    override fun getLocaleResolver(): (Context, List<Locale>) -> Locale {
        return localeResolver
    }

    override fun initFramework() {
        // The splash is shown when the config service asks for it or the required apps are not all
        // installed, and this is decided before the superclass setup.
        showSplash = ServerLocator.server.configService.shouldShowVest() || !RequiredAppsCheck.areRequiredAppsInstalled(true);
        ScreenAdapter.designWidth = 374
        ScreenAdapter.adapt(resources)
        super.initFramework()
    }

    fun hideSystemUi(window: Window?) {
        // Acts only below API level M. The receiver inside run is the decor view, so its existing
        // flags are kept and the hide-navigation and immersive-sticky flags are ORed in.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window?.decorView?.run {
                window.decorView?.systemUiVisibility = systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
    }

    override fun getDefaultChannel(): String {
        return "gp_global_getinsfollow"
    }

    override fun getActionHolderClass(): Class<*> {
        return MessageAction::class.java
    }
}
