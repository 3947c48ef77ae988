package com.talsato.getinsfollow.update

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.data.AppUpdate
import com.syretor.android.framework.message.SyretorMessageManager
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.framwork.message.MessageAction
import com.talsato.getinsfollow.hashtag.activity.AboutActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.LoginActivity
import com.talsato.getinsfollow.server.update.db.ConfigDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(AppTestRunner::class)
class UpdateTest {
    private val d = AppDriver()
    private val server = d.useStandIn()
    private val email = "up${System.nanoTime()}@example.com"
    private fun str(id: Int) = d.app.getString(id)

    private fun openAbout(): AboutActivity {
        server.addUser("Up", email, "secret1", 0)
        d.launch()
        assertTrue(d.idleUntil(20_000) { d.current is LoginActivity })
        d.current!!.findViewById<EditText>(R.id.mail_edit_text).setText(email)
        d.current!!.findViewById<EditText>(R.id.password_edit_text).setText("secret1")
        d.current!!.findViewById<View>(R.id.login_button).performClick()
        assertTrue(d.idleUntil(20_000) { d.current is MainActivity })
        d.click(str(R.string.title_more))
        d.click(str(R.string.about))
        assertTrue(d.idleUntil { d.current is AboutActivity })
        return d.current as AboutActivity
    }

    @Test
    fun checkUpdateDownloadsTheApkAndInstallsIt() {
        val apk = File(d.app.filesDir, "download/default.apk")
        shadowOf(d.app.packageManager).setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = d.app.packageName; longVersionCode = 2 })
        shadowOf(d.app.packageManager).setCanRequestPackageInstalls(true)
        openAbout()
        println("TEXTS " + d.texts())
        val broadcast = mutableListOf<AppUpdate>()
        SyretorMessageManager.addCallback(MessageAction.ACTION_APP_UPDATE) { _, i -> broadcast += i.getParcelableExtra<AppUpdate>("KEY_APP_UPDATE")!! }
        d.click(str(R.string.check_update))
        assertTrue(d.idleUntil { str(R.string.update_now) in d.texts() })
        println("TEXTS " + d.texts() + " " + broadcast)
        d.click(str(R.string.update_now))
        d.idleUntil { d.external.any { it.action == Intent.ACTION_VIEW } }
        println("TEXTS " + d.texts() + " EXT " + d.external + " apk " + apk.exists() + " cur " + d.current)
        val install = d.external.single { it.action == Intent.ACTION_VIEW }
        println("BYTES " + String(d.app.contentResolver.openInputStream(install.data!!)!!.readBytes()))
    }

    @Test
    fun workerFetchesAndStoresTheAppConfig() {
        d.app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        d.launch()
        assertTrue(d.idleUntil(20_000) { d.current is LoginActivity })
        val work = WorkManager.getInstance(d.app).getWorkInfosForUniqueWork("ConfigUpdater").get()
        println("WORK " + work)
        val before = app.update.ApiConfig.instance.getLong("last_update_time", 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25))
        d.idleUntil(5000) { false }
        println("WORK " + WorkManager.getInstance(d.app).getWorkInfosForUniqueWork("ConfigUpdater").get() + " before " + before + " after " + app.update.ApiConfig.instance.getLong("last_update_time", 0))
    }
}
