/*
 * Base FragmentActivity that attaches a saved-locale context, can serve skinned resources and pads
 * the content frame for the navigation bar. attachBaseContext wraps the context in the saved
 * locale, gives the activity to a SplitActivityInstaller and drops the resource cache. Permission
 * results, settings-dialog setup and onDestroy are forwarded to that installer. onCreate finds the
 * content frame and registers a one-shot layout listener. That listener and each onResume run
 * updateNavigationBarPadding, which alters padding only when the bar state it detects differs from
 * the stored one.
 */
package com.syretor.android.framework.uix.activity

import android.annotation.TargetApi
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import screen.ScreenAdaptable
import app.resources.SkinResources
import app.ui.PermissionHost
import app.ui.SplitActivityInstaller
import com.syretor.android.framework.SyretorApplication
import locale.LocaleChangeListener
import locale.LocaleHelper
import java.util.Locale
import pub.devrel.easypermissions.AppSettingsDialog

open class SyretorFragmentActivity : FragmentActivity(), PermissionHost, LocaleChangeListener, ScreenAdaptable {
    /**
     * Set in onCreate before the layout listener is added; while it is null, no padding updates
     * run.
     */
    private var contentLayout: FrameLayout? = null
    /**
     * Skinned resources built lazily by getResources; cleared on each attach.
     */
    private var cachedResources: Resources? = null
    private val activityDelegate = SplitActivityInstaller()
    /**
     * Last detected bar state; the padding change is skipped while a scan agrees with it.
     */
    private var hasNavigationBar = false
    /**
     * Amount last added to the bottom padding, subtracted again when the bar goes away.
     */
    private var navigationBarPadding = 0
    private var hasCustomResources = false

    override fun configureBuilder(requestCode: Int, builder: AppSettingsDialog.Builder) {
        // Modify the builder here.
        activityDelegate.configureBuilder(requestCode, builder)
    }

    // On API 25 and below, a matching uiMode only gets its night bits cleared instead of being applied.
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // The comparison reads this activity's uiMode through the overridden getResources. On API
        // 25 with equal modes, NIGHT_NO | TYPE_NORMAL turns into TYPE_NORMAL and the override is
        // not applied.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
            && resources.getConfiguration().uiMode == applicationContext.resources.configuration.uiMode) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        } else {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    override fun attachBaseContext(context: Context?) {
        if (context == null) {
            super.attachBaseContext(context)
        } else {
            val locale = LocaleHelper.getSavedLocale(context)
            if (locale != null) {
                LocaleHelper.saveLocale(context, locale)
                val newContext = LocaleHelper.wrapContext(context, locale)
                super.attachBaseContext(newContext)
                // Placed after super.attachBaseContext, since applicationContext needs the base
                // context that call sets.
                LocaleHelper.updateLocale(this, locale)
                LocaleHelper.updateLocale(applicationContext, locale)
            } else {
                super.attachBaseContext(context)
            }
        }

        // Runs whether or not a locale was saved, after the base context is set.
        activityDelegate.installActivity(this)
        // The application context must be a SyretorApplication.
        val application = context?.applicationContext as SyretorApplication?
        hasCustomResources = false
        // Forces the next getResources call to rebuild skin resources for the new base context.
        cachedResources = null
    }


    /**
     * Adds bottom padding for the software navigation bar when the decor view shows one (API 30+).
     */
    fun updateNavigationBarPadding(layout: FrameLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val decorView = window.decorView as ViewGroup
            var hasNavigationBar = false
            run {
                var i = 0
                val childCount = decorView.childCount
                // Walks decor children by index until one with a set id has the entry name
                // navigationBarBackground. With zero children, the flag stays false.
                while (childCount > 0) {
                    if (decorView.getChildAt(i).id != View.NO_ID
                        && resources.getResourceEntryName(
                            decorView.getChildAt(
                                i
                            ).id
                        ) == "navigationBarBackground"
                        ) {
                        hasNavigationBar = true
                        break
                    }
                    i++
                    if (i >= childCount) {
                        break
                    }
                }
            }

            // Example: a bar found with height 63 px over bottom padding 0 gives padding 63 and
            // stores 63. A later scan without the bar subtracts 63 and stores 0.
            if (hasNavigationBar != this.hasNavigationBar) {
                this.hasNavigationBar = hasNavigationBar
                if (hasNavigationBar) {
                    val resources = this.resources
                    val navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    val navigationBarHeight = if (navigationBarHeightId > 0) resources.getDimensionPixelSize(navigationBarHeightId)
                    else 0
                    // A missing or zero height still flips the stored state to present but adds
                    // nothing, so the later removal subtracts 0.
                    if (navigationBarHeight > 0) {
                        layout.setPadding(
                            layout.paddingLeft, layout.paddingTop, layout.paddingRight,
                            layout.paddingBottom + navigationBarHeight)
                        navigationBarPadding = navigationBarHeight
                    }
                } else {
                    // The height added for the bar is taken off again.
                    layout.setPadding(
                        layout.paddingLeft, layout.paddingTop, layout.paddingRight,
                        layout.paddingBottom - navigationBarPadding)
                    navigationBarPadding = 0
                }
            }
        }
    }

    // Assets come from the possibly skinned resources.
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    override fun getResources(): Resources {
        // When the flag is set, cached skin resources are reused. A null result from SkinResources
        // is not cached, so super's resources are returned and creation is retried next time.
        return if (hasCustomResources) {
            val cached = cachedResources
            if (cached != null) {
                cached
            } else {
                val baseResources = super.getResources()
                val skinResources = SkinResources.createFromCurrentSkin(this, baseResources)
                cachedResources = skinResources
                skinResources ?: super.getResources()
            }
        } else {
            super.getResources()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FrameLayout>(android.R.id.content)?.let {
            contentLayout = it
            // The listener covers the first layout; onResume repeats the check on each later
            // resume.
            it.viewTreeObserver.addOnGlobalLayoutListener(NavBarLayoutListener(it, this))
        }
    }

    override fun onDestroy() {
        activityDelegate.onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        contentLayout?.let {
            updateNavigationBarPadding(it)
        }
    }

    override fun onPermissionsResult(requestCode: Int, result: Map<String, Boolean>) {
        // Handle the result here.
        activityDelegate.onPermissionsResult(requestCode, result)
    }

    override fun isScreenAdaptEnabled(): Boolean = true

    /**
     * Called when the app locale changes.
     */
    override fun onLocaleChanged(newLocale: Locale) {
    }

    /**
     * Global layout listener that calls updateNavigationBarPadding once for the content frame.
     */
    private class NavBarLayoutListener(
            private val view: View,
            private val activity: SyretorFragmentActivity,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Runs once after the first layout and applies the navigation bar padding.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onGlobalLayout() {
            // Unregisters itself before the update so it runs only once. contentLayout was
            // assigned before registration, so the !! holds.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            activity.updateNavigationBarPadding(activity.contentLayout!!)
        }
    }
}
