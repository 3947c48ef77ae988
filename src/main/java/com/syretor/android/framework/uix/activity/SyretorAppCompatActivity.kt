package com.syretor.android.framework.uix.activity

import android.annotation.TargetApi
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import screen.ScreenAdaptable
import app.http.TaskRunnable
import app.resources.SkinResources
import app.threading.MainThread
import app.ui.PermissionHost
import app.ui.SplitActivityInstaller
import com.syretor.android.framework.SyretorApplication
import com.syretor.android.framework.uix.permission.Permission
import com.syretor.android.framework.uix.permission.PermissionRequestTask
import locale.LocaleChangeListener
import locale.LocaleHelper
import java.util.Locale
import pub.devrel.easypermissions.AppSettingsDialog

open class SyretorAppCompatActivity : AppCompatActivity(), PermissionHost, LocaleChangeListener, ScreenAdaptable {
    private var contentLayout: FrameLayout? = null
    private var cachedResources: Resources? = null
    private val activityDelegate = SplitActivityInstaller()
    private var hasNavigationBar = false
    private var navigationBarPadding = 0
    private var hasCustomResources = false

    override fun configureBuilder(requestCode: Int, builder: AppSettingsDialog.Builder) {
        // Modify the builder here.
        activityDelegate.configureBuilder(requestCode, builder)
    }

    /**
     * Whether all given permissions are granted; false when no activity is attached.
     */
    fun hasPermissions(vararg permissions: String): Boolean {
        return activityDelegate.activity?.let {
            Permission.hasPermissions(it, *permissions)
        } ?: false
    }

    /**
     * Requests the given permissions on the main thread, showing the rationale.
     */
    fun requestPermissions(requestCode: Int, rationale: String, vararg permissions: String) {
        // With no attached activity the request is silently dropped. Posting through MainThread
        // lets callers use any thread.
        activityDelegate.activity?.let { context ->
            MainThread.post(
                    PermissionRequestTask(arrayOf(*permissions), activityDelegate.permissionCallbacks, requestCode, context, rationale)
            )
        }
    }

    /**
     * Apply override configuration.
     * On API 25 and below, a matching uiMode only gets its night bits cleared instead of being applied.
     * @param overrideConfiguration override configuration
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // Only the else branch hands the override to super. The first branch just edits the passed
        // object.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
            && resources.getConfiguration().uiMode == applicationContext.resources.configuration.uiMode) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        } else {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    /**
     * Install a delegate onto this Activity before onCreate().
     * Note: This method is used to attach the context to the activity.
     *
     * @param context context
     */
    override fun attachBaseContext(context: Context?) {
        if (context == null) {
            super.attachBaseContext(context)
        } else {
            // Without a saved locale the context is attached unwrapped and no locale is written.
            val locale = LocaleHelper.getSavedLocale(context)
            if (locale != null) {
                LocaleHelper.saveLocale(context, locale)
                val newContext = LocaleHelper.wrapContext(context, locale)
                // Attach must come before the updateLocale calls, because applicationContext and
                // resources resolve through the base context.
                super.attachBaseContext(newContext)
                LocaleHelper.updateLocale(this, locale)
                LocaleHelper.updateLocale(applicationContext, locale)
            } else {
                super.attachBaseContext(context)
            }
        }

        // The delegate sees the activity only after its base context is attached.
        activityDelegate.installActivity(this)
        // The application context must be a SyretorApplication.
        val application = context?.applicationContext as SyretorApplication?
        hasCustomResources = false
        // Resources cached before attach are discarded so they are not reused.
        cachedResources = null
    }

    /**
     * Run an action only if the Activity is not finishing or destroyed.
     *
     * @param action to run
     */
    fun runIfActive(action: () -> Unit) {
        // With no attached activity, or one that is finishing or destroyed, the action is dropped
        // without notice.
        activityDelegate.activity?.let { context ->
            if (context.isFinishing || context.isDestroyed) {
                // Do nothing - we're attached to an activity that no longer exists.
            } else {
                // On the main thread the action runs before this call returns. From any other
                // thread it is queued and runs later.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    action()
                } else {
                    context.runOnUiThread(
                            TaskRunnable(context, action)
                    )
                }
            }
        }
    }

    /**
     * Return the asset manager of the possibly skinned resources.
     *
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    /**
     * Return the theme-driven resources of the application.
     *
     */
    override fun getResources(): Resources {
        // Skinned resources are created lazily and cached. A null result is not cached, so the
        // next call tries again, and super's resources are returned meanwhile.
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

    /**
     * Called with the result of a permission request.
     * @param requestCode The request code of the permission request.
     * @param result      A map of permissions and results.
     */
    override fun onPermissionsResult(requestCode: Int, result: Map<String, Boolean>) {
        // Handle the result here.
        activityDelegate.onPermissionsResult(requestCode, result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no content frame is found, contentLayout stays null and onResume never adjusts
        // padding.
        findViewById<FrameLayout>(android.R.id.content)?.let {
            contentLayout = it
            it.viewTreeObserver.addOnGlobalLayoutListener(NavBarLayoutListener(it, this))
        }
    }

    override fun onDestroy() {
        // The delegate is released before the framework's own teardown.
        activityDelegate.onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        contentLayout?.let {
            updateNavigationBarPadding(it)
        }
    }


    /**
     * Adds bottom padding for the software navigation bar when the decor view shows one (API 30+).
     */
    private fun updateNavigationBarPadding(layout: FrameLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val decorView = window.decorView as ViewGroup
            var hasNavigationBar = false
            run {
                var i = 0
                val childCount = decorView.childCount
                // Zero children skip the loop. Otherwise the scan stops at the first match or the
                // last child.
                while (childCount > 0) {
                    // Ids equal to View.NO_ID (-1) are skipped, since getResourceEntryName throws
                    // for them.
                    if (decorView.getChildAt(i).id != View.NO_ID
                        && resources.getResourceEntryName(
                            decorView.getChildAt(
                                i
                            ).id
                        ) == "navigationBarBackground") {
                        hasNavigationBar = true
                        break
                    }
                    i++
                    if (i >= childCount) {
                        break
                    }
                }
            }

            // Acting only on a change keeps the padding from growing on every resume. For example,
            // a 48px bar turns bottom padding 0 into 48 once.
            if (hasNavigationBar != this.hasNavigationBar) {
                this.hasNavigationBar = hasNavigationBar
                if (hasNavigationBar) {
                    val resources = this.resources
                    // A result of 0 means the dimen was not found. Padding is then untouched, but
                    // the flag still records the bar.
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
                }
            }
        }
    }

    override fun isScreenAdaptEnabled(): Boolean = true

    /**
     * Called when the app locale changes.
     */
    override fun onLocaleChanged(newLocale: Locale) {
    }

    private class NavBarLayoutListener(
            private val view: View,
            private val activity: SyretorAppCompatActivity,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Runs once after the first layout and applies the navigation bar padding.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onGlobalLayout() {
            // Removing the listener first makes it fire once. The removal call needs API 16.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // contentLayout is assigned in onCreate right before registration and never reset, so
            // it is non-null here.
            activity.updateNavigationBarPadding(activity.contentLayout!!)
        }
    }
}
