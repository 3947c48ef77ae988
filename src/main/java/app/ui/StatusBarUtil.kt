/*
 * Asks for dark status-bar icons by first trying two vendor-specific reflection routes, each
 * skipped silently when the device lacks it. It then applies the platform light-bar appearance for
 * the running API level, and that step also lets content lay out behind the system bars.
 */
package app.ui

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager

object StatusBarUtil {

    @JvmStatic
    fun setDarkStatusBar(act: Activity) {
        val windowClass = act.window.javaClass
        // MIUI: dark status bar icons through the vendor window flags
        try {
            var darkModeFlag = 0
            // The lookup throws on devices without this class, and the empty catch swallows it so
            // the later routes still run.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            darkModeFlag = field.getInt(layoutParams)
            val setExtraFlags = windowClass.getMethod("setExtraFlags", *arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!))
            setExtraFlags.invoke(act.window, darkModeFlag, darkModeFlag)
        } catch (ignored: Exception) {
        }
        // Meizu: dark status bar icons through the vendor layout params field
        try {
            var lp = act.window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            // ORing the bit into the existing value keeps any other vendor flags already set on
            // the window.
            value = value or bit
            meizuFlags.setInt(lp, value)
            // The attributes are assigned back because editing the field alone does not make the
            // window apply the change.
            act.window.attributes = lp
        } catch (ignored: Exception) {
        }
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.R) {
            val insetsController = act.window.decorView.windowInsetsController
            insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
            // The light navigation-bar appearance is also requested, so navigation icons turn dark
            // as well.
            insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
            // From R on, content draws behind the system bars, matching LAYOUT_FULLSCREEN in the
            // older branches.
            act.window.setDecorFitsSystemWindows(false)
        } else if (sdk >= Build.VERSION_CODES.O) {
            // This assignment replaces any visibility flags set earlier instead of adding to them.
            // Below M no branch runs, so only the vendor routes apply.
            act.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else if (sdk >= Build.VERSION_CODES.M) {
            act.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}
