package com.talsato.getinsfollow.update

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import androidx.fragment.app.Fragment
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import androidx.work.WorkManager
import apkinstall.ApkInstaller
import apkinstall.UpdateDialog
import app.data.AppUpdate
import app.storage.AppStorage
import app.update.ApiConfig
import com.syretor.android.framework.message.SyretorMessageManager
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.framwork.message.MessageAction
import com.talsato.getinsfollow.hashtag.activity.AboutActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.LoginActivity
import com.talsato.getinsfollow.server.update.ConfigUpdateWorker
import com.talsato.getinsfollow.server.update.db.ConfigDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.Executor

@RunWith(AppTestRunner::class)
class UpdateTest {
    private val d = AppDriver()
    private val server = d.useStandIn()
    private val email = "up${System.nanoTime()}@example.com"
    private fun str(id: Int) = d.app.getString(id)
    /** A worker parameter that a plain Worker's doWork never reads. */
    @Suppress("UNCHECKED_CAST") private fun <T> unused(): T = null as T

    private fun openAbout(): AboutActivity {
        server.addUser("Up", email, "secret1", 0)
        d.launch()
        assertTrue(d.idleUntil(20_000) { d.current is LoginActivity })
        d.submitLogIn(email, "secret1")
        assertTrue(d.idleUntil(20_000) { d.current is MainActivity })
        d.click(str(R.string.title_more))
        d.click(str(R.string.about))
        assertTrue(d.idleUntil { d.current is AboutActivity })
        return d.current as AboutActivity
    }

    /** The stand-in lists version 1.1: About's check shows it and tells the app; a download that fails the md5 check offers Retry, a good one goes to the system installer through ApkInstall and the FileProvider. */
    @Test
    fun checkUpdateInstallsOnlyAnApkWithTheListedMd5() {
        openAbout()
        assertTrue("Version 1.0" in d.texts())
        val told = mutableListOf<AppUpdate>()
        SyretorMessageManager.addCallback(MessageAction.ACTION_APP_UPDATE) { _, i -> told += i.getParcelableExtra<AppUpdate>("KEY_APP_UPDATE")!! }
        d.click(str(R.string.check_update))
        val update = listOf("New version available", "Faster hashtag search", "Version 1.1", str(R.string.update_now))
        assertTrue(d.idleUntil { d.texts().containsAll(update) })
        assertEquals(listOf("1.1"), told.map { it.versionName })
        val good = server.apk
        server.apk = "tampered".toByteArray()
        try {
            d.click(str(R.string.update_now))
            assertTrue(d.idleUntil { str(R.string.update_apk_download_failure_desc) in d.texts() })
        } finally {
            server.apk = good
        }
        d.click(str(R.string.retry))
        assertTrue(d.idleUntil { d.texts().containsAll(update) })
        assertTrue(d.external.none { it.action == Intent.ACTION_VIEW })
        val apk = File(AppStorage.getDownloadDir(), "download/default.apk")
        shadowOf(d.app.packageManager).setPackageArchiveInfo(apk.absolutePath, PackageInfo().apply { packageName = d.app.packageName })
        shadowOf(d.app.packageManager).setCanRequestPackageInstalls(true)
        d.click(str(R.string.update_now))
        assertTrue(d.idleUntil { d.external.any { it.action == Intent.ACTION_VIEW } })
        val uri = d.external.single { it.action == Intent.ACTION_VIEW }.data!!
        assertEquals("content://com.talsato.getinsfollow.apkinstall.ApkInstallFileProvider", "${uri.scheme}://${uri.authority}")
        assertTrue(good.contentEquals(apk.readBytes()))
        // Without an md5 or a package name, download and install still name one file.
        ApkInstaller(d.app).let { assertEquals(it.resolveApkFilePath(), it.resolveApkFilePath()) }
    }

    /** A forced update (update_type 2): pressing update downloads and installs through the one dialog, with no second one. */
    @Test
    fun forcedUpdateDownloadsOnceAndInstalls() {
        server.upgrade["update_type"] = 2L
        try {
            openAbout()
            d.click(str(R.string.check_update))
            assertTrue(d.idleUntil { str(R.string.update_now) in d.texts() })
            d.dialog!!.onBackPressed()
            d.idleUntil(500) { false }
            assertTrue("a forced update can't be put off", str(R.string.update_now) in d.texts())
            shadowOf(d.app.packageManager).setPackageArchiveInfo(File(AppStorage.getDownloadDir(), "download/default.apk").absolutePath, PackageInfo().apply { packageName = d.app.packageName })
            shadowOf(d.app.packageManager).setCanRequestPackageInstalls(true)
            d.click(str(R.string.update_now))
            assertTrue(d.idleUntil { d.external.any { it.action == Intent.ACTION_VIEW } })
            assertEquals(1, ShadowDialog.getShownDialogs().count { it is UpdateDialog })
        } finally {
            server.upgrade["update_type"] = 1L
        }
    }

    /** Closing a forced update, or a failed forced download, detaches all of About's fragments and closes About. */
    @Test
    fun forcedUpdateClosedOrFailedDetachesEveryFragment() {
        server.upgrade["update_type"] = 2L
        val good = server.apk
        try {
            for (close in listOf(true, false)) {
                val about = if (close) openAbout() else { d.click(str(R.string.about)); d.waitFor { d.current is AboutActivity }; d.current as AboutActivity }
                about.supportFragmentManager.beginTransaction().add(Fragment(), "a").add(Fragment(), "b").commitNow()
                d.click(str(R.string.check_update))
                assertTrue(d.idleUntil { str(R.string.update_now) in d.texts() })
                if (close) {
                    d.dialog!!.findViewById<View>(R.id.fuix_app_update_close_button).performClick()
                } else {
                    server.apk = "tampered".toByteArray()
                    d.click(str(R.string.update_now))
                }
                assertTrue(d.idleUntil { about.isFinishing })
                assertTrue(about.supportFragmentManager.fragments.isEmpty())
            }
        } finally {
            server.apk = good
            server.upgrade["update_type"] = 1L
        }
    }

    /** When this app is replaced by a newer version, the system's MY_PACKAGE_REPLACED, which has no data, goes out as the replaced event with this app's package. */
    @Test
    fun ownUpdateSendsTheReplacedEvent() {
        val replaced = mutableListOf<String?>()
        SyretorMessageManager.addCallback("com.syretor.android.message.event.ACTION_SYS_APP_REPLACED") { _, i -> replaced += i.getStringExtra("package") }
        d.app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        d.waitFor { replaced.isNotEmpty() }
        assertEquals(listOf(d.app.packageName), replaced)
    }

    /** With nothing newer than the installed version on the list, the check says so and shows no dialog. */
    @Test
    fun checkUpdateSaysWhenTheAppIsTheLatest() {
        server.upgrade["apk_version_code"] = 1L
        try {
            openAbout()
            d.click(str(R.string.check_update))
            assertTrue(d.idleUntil { ShadowToast.getTextOfLatestToast() == str(R.string.already_latest_version) })
            assertTrue(ShadowDialog.getShownDialogs().none { it is UpdateDialog })
        } finally {
            server.upgrade["apk_version_code"] = 2L
        }
    }

    /** Start schedules the unique work ConfigUpdater; run a day later, the worker fetches the app config and stores it. */
    @Test
    fun workerFetchesAndStoresTheAppConfig() {
        d.launch()
        assertTrue(d.idleUntil(20_000) { d.current is LoginActivity })
        val work = WorkManager.getInstance(d.app).getWorkInfosForUniqueWork("ConfigUpdater").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        val dayAgo = System.currentTimeMillis() - 25 * 3600_000L
        ApiConfig.instance.putLong("last_update_time", dayAgo)
        ConfigDatabase.instance.getAppUpdateDao().deleteAll()
        val params = WorkerParameters(work.id, Data.EMPTY, work.tags, WorkerParameters.RuntimeExtras(), 0, Executor { it.run() }, unused(), unused(), unused(), unused())
        assertEquals(ListenableWorker.Result.success(), ConfigUpdateWorker(d.app, params).doWork())
        assertTrue(d.idleUntil { ConfigDatabase.instance.getAppUpdateDao().getAll().map { it.versionName } == listOf("1.1") })
    }
}
