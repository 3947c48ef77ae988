/*
 * Base AliasActivity that attaches a saved-locale context, can serve skinned resources, registers
 * lifecycle events and pads the content frame for the navigation bar. attachBaseContext wraps the
 * context, hands the activity to a SplitActivityInstaller and clears the resource cache.
 * Permission callbacks and onDestroy later go to that same installer. onCreate registers a
 * one-shot layout listener on the content frame. Both that listener and every onResume call
 * updateNavigationBarPadding, which changes padding only when the detected bar state flips.
 */
package com.syretor.android.framework.uix.activity

import android.annotation.TargetApi
import android.app.AliasActivity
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import screen.ScreenAdaptable
import app.resources.SkinResources
import app.ui.PermissionHost
import app.ui.SplitActivityInstaller
import com.syretor.android.framework.SyretorApplication
import locale.LocaleChangeListener
import locale.LocaleHelper
import java.util.Locale
import pub.devrel.easypermissions.AppSettingsDialog

@Deprecated("Use <activity-alias> or subclass Activity directly.")
open class SyretorAliasActivity : AliasActivity(), LifecycleOwner, PermissionHost, LocaleChangeListener, ScreenAdaptable {
    /**
     * Content frame found in onCreate; while it is null, no padding is applied.
     */
    private var contentLayout: FrameLayout? = null
    /**
     * Reset to null on each attach so getResources rebuilds it against the new base context.
     */
    private var cachedResources: Resources? = null
    private val activityDelegate = SplitActivityInstaller()
    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Bar state from the last padding update. Padding changes only when a scan disagrees with it,
     * so repeated onResume calls don't stack padding.
     */
    private var hasNavigationBar = false
    /**
     * Pixels last added to the bottom padding, removed again when the bar goes. It stays 0 if the
     * bar height could not be read.
     */
    private var navigationBarPadding = 0
    private var hasCustomResources = false

    // On API 25 and below, a matching uiMode only gets its night bits cleared instead of being applied.
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // Example: with matching modes on API 25, an override of NIGHT_YES | TYPE_NORMAL becomes
        // TYPE_NORMAL with night UNDEFINED, and super is never called.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
            && resources.getConfiguration().uiMode == applicationContext.resources.configuration.uiMode) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        } else {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    override fun attachBaseContext(context: Context?) {
        // A null context skips locale handling; installActivity below still runs.
        if (context == null) {
            super.attachBaseContext(context)
        } else {
            val locale = LocaleHelper.getSavedLocale(context)
            if (locale != null) {
                LocaleHelper.saveLocale(context, locale)
                val newContext = LocaleHelper.wrapContext(context, locale)
                super.attachBaseContext(newContext)
                // These calls follow super.attachBaseContext because applicationContext reads
                // through the base context, which that call sets.
                LocaleHelper.updateLocale(this, locale)
                LocaleHelper.updateLocale(applicationContext, locale)
            } else {
                super.attachBaseContext(context)
            }
        }

        // Reached on every branch, after the base context is set.
        activityDelegate.installActivity(this)
        // The application context must be a SyretorApplication.
        val application = context?.applicationContext as SyretorApplication?
        hasCustomResources = false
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
                // Scans decor children by index and stops at the first one with a set id whose
                // resource entry name is navigationBarBackground. With no children, nothing is
                // found.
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

            // Example: the bar appears with height 48 px over bottom padding 16, so padding
            // becomes 64 and 48 is stored. When the bar disappears, padding returns to 16 and 0 is
            // stored.
            if (hasNavigationBar != this.hasNavigationBar) {
                this.hasNavigationBar = hasNavigationBar
                if (hasNavigationBar) {
                    val resources = this.resources
                    // getIdentifier gives 0 when the dimension is missing, so the height is 0. The
                    // bar is then recorded as present, but no padding is added.
                    val navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    val navigationBarHeight = if (navigationBarHeightId > 0) resources.getDimensionPixelSize(navigationBarHeightId)
                    else 0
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
                    layout.requestLayout()
                }
            }
        }
    }

    // Assets come from the possibly skinned resources.
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    /**
     * With the flag set, the first call builds skin resources and caches them. A null result
     * leaves the cache empty, returns super's resources and is retried on the next call.
     */
    override fun getResources(): Resources {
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
        // Create-side events reach the registry after the platform callback, and teardown events
        // reach it before, so observers see matching states.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

        findViewById<FrameLayout>(android.R.id.content)?.let {
            contentLayout = it
            it.viewTreeObserver.addOnGlobalLayoutListener(NavBarLayoutListener(it, this))
        }
    }

    override fun onDestroy() {
        activityDelegate.onDestroy()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        contentLayout?.let {
            updateNavigationBarPadding(it)
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override val lifecycle: Lifecycle
        get() {
            return lifecycleRegistry
        }

    override fun onPermissionsResult(requestCode: Int, result: Map<String, Boolean>) {
        // Handle the result here.
        activityDelegate.onPermissionsResult(requestCode, result)
    }

    override fun configureBuilder(requestCode: Int, builder: AppSettingsDialog.Builder) {
        // Modify the builder here.
        activityDelegate.configureBuilder(requestCode, builder)
    }

    override fun isScreenAdaptEnabled(): Boolean = true

    override fun onLocaleChanged(newLocale: Locale) {
    }

    /**
     * Layout listener that runs the padding update once the content frame has been laid out.
     */
    private class NavBarLayoutListener(
            private val view: View,
            private val activity: SyretorAliasActivity,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Runs once after the first layout and applies the navigation bar padding.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onGlobalLayout() {
            // Removed first so later layouts don't repeat the update. contentLayout is non-null
            // here because onCreate sets it before registering this listener.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            activity.updateNavigationBarPadding(activity.contentLayout!!)
        }
    }

}
