/*
 * Same window setup as BaseActivity, for activities that also carry a presenter of type T. The one
 * difference is the extra translucent navigation flag below API 23. The title bar is bound in
 * onCreate, and hideSystemUi is reapplied on every resume and on every focus change.
 */
package com.talsato.getinsfollow.framwork.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.viewbinding.ViewBinding
import app.ui.titlebar.TitleBar
import app.ui.StatusBarUtil
import com.syretor.android.framework.uix.activity.SyretorActivityBasePresenter
import com.syretor.android.framework.uix.activity.SyretorVBMVPAppCompatActivity
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.R

/**
 * Silences the lint warning for an activity missing from the manifest; the class is open, so it
 * can be used as-is or subclassed.
 */
@SuppressLint("Registered")
open class BaseMVPActivity<VB : ViewBinding, T : SyretorActivityBasePresenter<*>> : SyretorVBMVPAppCompatActivity<VB, T>() {

    /**
     * Exists from construction but is unattached until bind in onCreate, so header calls belong
     * after super.onCreate.
     */
    val header: TitleBar = TitleBar(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // StatusBar
        val sdk = Build.VERSION.SDK_INT
        // Below API 23 the navigation bar is made translucent; on newer versions this flag is
        // never set here.
        if (sdk < Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Both flag changes are required for statusBarColor to apply; a translucent status flag
        // would otherwise override the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.TRANSPARENT

        StatusBarUtil.setDarkStatusBar(this)

        // Light status bar, content laid out behind it
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Assignment overwrites any decor-view visibility flags set earlier instead of
            // combining with them.
            window.decorView.systemUiVisibility = flag
        }

        // Bind TitleBar action
        header.bind(findViewById(R.id.app_header_layout))
    }


    override fun onResume() {
        super.onResume()

        GetinsFollow.instance.hideSystemUi(window)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Called on both gaining and losing focus, since hasFocus is ignored.
        GetinsFollow.instance.hideSystemUi(window)
    }
}
