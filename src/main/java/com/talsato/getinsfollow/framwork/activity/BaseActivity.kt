/*
 * Base for view-binding activities. In onCreate it makes the status bar transparent, applies
 * StatusBarUtil.setDarkStatusBar and, on API 23–29, sets the light-status-bar flag. It then binds
 * the shared title bar to the app_header_layout view. It also calls the app's hideSystemUi on
 * every resume and every focus change.
 */
package com.talsato.getinsfollow.framwork.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.viewbinding.ViewBinding
import app.ui.titlebar.TitleBar
import app.ui.StatusBarUtil
import com.syretor.android.framework.uix.activity.SyretorVBAppCompatActivity
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.R

abstract class BaseActivity<VB : ViewBinding> : SyretorVBAppCompatActivity<VB>() {

    /**
     * Created with the activity, before onCreate, but not attached to any view until bind runs in
     * onCreate, so subclasses should use header only after super.onCreate.
     */
    val header: TitleBar = TitleBar(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // StatusBar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Drawing system bar backgrounds and clearing translucent status are both needed for the
        // statusBarColor assignment below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.TRANSPARENT


        StatusBarUtil.setDarkStatusBar(this)

        // Light status bar, content laid out behind it
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Plain assignment replaces every visibility flag already on the decor view instead of
            // adding to them.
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

        // Runs whether focus was gained or lost, since hasFocus is not checked.
        GetinsFollow.instance.hideSystemUi(window)
    }
}
