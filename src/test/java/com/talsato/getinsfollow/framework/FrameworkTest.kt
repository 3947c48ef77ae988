/*
 * Robolectric tests of the framework beneath the app: the crash handler and crash log, log
 * trimming at start-up, the app-wide exit and language-change actions, the storage permission flow
 * behind the feedback screen's picture cell, navigation-bar padding, presenter messages, skin
 * string parsing, object dumping and the CPU serial. Most tests drive screens through the
 * AppDriver in d and wait on its current activity or dialog. The permission tests share
 * askForStorage, which starts FeedbackActivity and reaches the Permission screen, and
 * pickerOpened, which reads back the activities the feedback screen started. The app field is the
 * driver's application cast to GetinsFollow, so app-level state such as previousExceptionHandler
 * can be set before a test acts.
 */
package com.talsato.getinsfollow.framework

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import app.dump.ObjectDumper
import app.log.CrashLogger
import app.log.DbLogger
import app.log.LogDatabase
import app.log.RebuildLogDatabase
import app.presenter.async.PresenterView
import app.resources.XmlStringResourceParser
import com.syretor.android.framework.message.SyretorMessageManager
import com.syretor.android.framework.uix.BasePresenter
import com.syretor.android.framework.uix.activity.SyretorAppCompatActivity
import com.syretor.android.framework.uix.permission.Permission
import com.syretor.android.framework.utils.DeviceUtils
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.feedback.FeedbackActivity
import com.talsato.getinsfollow.hashtag.activity.AboutActivity
import locale.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import javax.xml.parsers.SAXParserFactory

@RunWith(AppTestRunner::class)
class FrameworkTest {
    /**
     * JUnit 4 builds a new instance of the class for each test method, so each test gets its own
     * driver.
     */
    private val d = AppDriver()
    private val app = d.app as GetinsFollow
    /**
     * Both storage permissions, in the order the result arrays below follow: each result array
     * holds one entry per name here, in the same order.
     */
    private val storage = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)

    /** An activity of the framework that notes the language it is told of. */
    class Listener : SyretorAppCompatActivity() {
        // Stays null until onLocaleChanged runs, so tests can idle until it turns non-null.
        var locale: Locale? = null
        // setTheme runs before super.onCreate, so the theme is in place before the base activity
        // builds its window.
        override fun onCreate(savedInstanceState: Bundle?) = setTheme(R.style.AppTheme).also { super.onCreate(savedInstanceState) }
        override fun onLocaleChanged(newLocale: Locale) { locale = newLocale }
    }

    /**
     * Throws e on a new thread and joins it, so the uncaught-exception handler has finished by the
     * time crash returns.
     */
    private fun crash(e: Throwable) = Thread { throw e }.apply { start(); join() }

    @Test
    fun crashIsWrittenThenThePreviousHandlerRuns() {
        // Receives whatever the app's handler passes on after it has written the log.
        var passedOn: Throwable? = null
        app.previousExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> passedOn = e }
        crash(IllegalStateException("first"))
        crash(InvocationTargetException(IllegalArgumentException("second")))
        val log = CrashLogger.getLogDir("crash.log").readText()
        // Checks the header: the text begins with OldVersion, and the signature line ends in CRLF
        // and is followed by a dashed line.
        assertTrue(log, log.startsWith("OldVersion") && log.contains("AppSignature  = N/A\r\n-----"))
        assertTrue(log, log.contains("IllegalStateException: first") && log.contains("IllegalArgumentException: second"))
        // Two crashes but only one CurVersion: the header is written once, not per crash. A single
        // occurrence splits the text into 2 pieces, and 2 - 1 gives 1.
        assertEquals(1, log.split("CurVersion").size - 1)
        // passedOn keeps only the last crash, and the wrapper InvocationTargetException is passed
        // on as it is, not its cause.
        assertTrue(passedOn is InvocationTargetException)
    }

    @Test
    fun logIsTrimmedToTheStartUpLimitPerType() {
        // 1003 rows of type trim plus one row of type keep; a rebuild with a limit of 1000 should
        // drop only the three oldest trim rows, records 0 to 2.
        repeat(1003) { DbLogger.logRecord("record $it", "trim") }
        DbLogger.logRecord("other", "keep")
        // what the application runs at start-up
        LogDatabase.useDB(RebuildLogDatabase(1000))
        // Reads every row in id order as a type:message string; c.count sizes the list, and each
        // element moves the cursor one step.
        val rows = LogDatabase.useDB { db ->
            db.rawQuery("SELECT type, message FROM logger ORDER BY id", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) + ":" + c.getString(1) } }
        }
        // 1000 trim rows plus the single keep row.
        assertEquals(1001, rows.size)
        // The oldest surviving trim row is record 3, and the keep row is still last by id, so the
        // limit is applied per type.
        assertEquals(listOf("trim:record 3", "keep:other"), listOf(rows.first(), rows.last()))
    }

    @Test
    fun activityExitFinishesTheTrackedActivities() {
        val about = d.start(Intent(app, AboutActivity::class.java))
        val feedback = d.start(Intent(app, FeedbackActivity::class.java))
        // sendAction carries only the action string; both started activities are expected to
        // finish in response to it.
        SyretorMessageManager.sendAction("com.syretor.android.message.event.ACTION_SYS_ACTIVITY_EXIT")
        d.idleUntil { d.current == null }
        assertTrue(about.isFinishing && feedback.isFinishing)
        // The app's record of live activities no longer lists AboutActivity either.
        assertFalse(app.hasActivityOfClass(AboutActivity::class.java))
    }

    @Test
    fun languageChangeAppliesTheSavedLocaleToTheAppAndItsActivities() {
        val activity = d.start(Intent(app, Listener::class.java)) as Listener
        // The action carries no locale, so French can reach the activity only through what
        // saveLocale stored.
        LocaleHelper.saveLocale(app, Locale.FRENCH)
        SyretorMessageManager.sendAction("com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED")
        d.idleUntil { activity.locale != null }
        assertEquals(Locale.FRENCH, activity.locale)
        // Besides the activity's callback, the application's own resources switch to French.
        assertEquals(Locale.FRENCH, app.resources.configuration.locales[0])
    }

    /** Opens the feedback screen and taps its add-picture cell, which asks for storage access. */
    private fun askForStorage(): Pair<Activity, Permission> {
        val feedback = d.start(Intent(app, FeedbackActivity::class.java))
        feedback.findViewById<View>(R.id.grid_view_img).performClick()
        // The tap opens a Permission activity on top of the feedback screen, and the helper idles
        // until it is current.
        assertTrue(d.idleUntil { d.current is Permission })
        return feedback to d.current as Permission
    }

    /**
     * Drains every intent the activity started for a result and reports whether any of them was an
     * ACTION_GET_CONTENT picker. generateSequence stops at the first null, and draining empties
     * the queue, so a second call sees only newer starts.
     */
    private fun pickerOpened(a: Activity) =
        generateSequence { shadowOf(a).nextStartedActivityForResult }.any { it.intent.action == Intent.ACTION_GET_CONTENT }

    /** Answered after a rotation, the permission still reaches the feedback screen. */
    @Test
    fun grantedPermissionOpensThePicturePickerEvenAfterARotation() {
        val (feedback, permission) = askForStorage()
        // The permission screen is recreated as on a rotation; the result is then handed only to
        // the new instance.
        val turned = d.recreate(permission)
        // The grant is also recorded at package level, so a later check of the permissions sees
        // them granted.
        shadowOf(app).grantPermissions(*storage)
        turned.onRequestPermissionsResult(100, storage, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        d.destroyFinished()
        assertTrue(pickerOpened(feedback))
    }

    @Test
    fun deniedPermissionIsExplainedAndOpensNothing() {
        // With a rationale to show, the request first explains itself in a dialog; OK on that
        // dialog lets the request go ahead.
        storage.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val (feedback, permission) = askForStorage()
        assertTrue(d.idleUntil { d.dialog != null })
        d.click(app.getString(android.R.string.ok))
        // A plain denial, because the rationale is still showable: the feedback screen gets a
        // toast and no picker.
        permission.onRequestPermissionsResult(100, storage, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        d.destroyFinished()
        assertEquals(app.getString(R.string.read_write_permission_info), ShadowToast.getTextOfLatestToast())
        assertFalse(pickerOpened(feedback))
    }

    /** A navigation bar that comes and goes: the content gains its height as bottom padding, then loses it. */
    @Test
    fun navigationBarPaddingFollowsTheBar() {
        // Built directly with Robolectric rather than through d, so its lifecycle can be paused
        // and resumed by hand.
        val screen = Robolectric.buildActivity(Listener::class.java).setup()
        val content = screen.get().findViewById<View>(android.R.id.content)
        val decor = screen.get().window.decorView as ViewGroup
        val before = content.paddingBottom
        // A view carrying the system id navigationBarBackground, added to the decor, is what the
        // activity takes as a visible bar.
        val bar = View(app).apply { id = android.R.id.navigationBarBackground }
        decor.addView(bar)
        // The padding is re-read on resume, so each pause and resume picks up the bar being added
        // or removed.
        screen.pause().resume()
        assertTrue(content.paddingBottom > before)
        decor.removeView(bar)
        screen.pause().resume()
        // Once the bar is gone, the padding returns exactly to its first value, so the bar's
        // height is removed rather than added up.
        assertEquals(before, content.paddingBottom)
    }

    /** The presenter's handler still hands on a message after a garbage collection. */
    @Test
    fun presenterMessagesArriveAfterAGarbageCollection() {
        val got = mutableListOf<Int>()
        val presenter = object : BasePresenter<PresenterView>() {
            override fun handleMessage(msg: Message) { got += msg.what }
        }
        // The message is queued first, then gc runs, and only afterwards is the main looper idled,
        // so delivery happens after the collection.
        presenter.withHandler { it.sendEmptyMessage(7) }
        System.gc()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7), got)
        // destroy comes only after the check, so the presenter is live throughout delivery.
        presenter.destroy()
    }

    /** A skin's text file: string-array items, a string with an escape and inline markup, and no plurals items. */
    @Test
    fun skinTextFileKeepsItsStringsAndArrays() {
        val xml = """<resources>
            <string-array name="tabs"><item>Tags</item><item>More</item></string-array>
            <plurals name="coins"><item quantity="one">coin</item></plurals>
            <string name="hello">Hi\nthere <b>you</b></string>
        </resources>"""
        val parser = XmlStringResourceParser()
        SAXParserFactory.newInstance().newSAXParser().parse(xml.byteInputStream(), parser)
        // The array items keep their order.
        assertEquals(listOf("Tags", "More"), parser.resources["tabs"]!!.map { it.toString() })
        // The backslash-n in the raw string becomes a real newline, and the b tag's text is kept
        // without its markup.
        assertEquals(listOf("Hi\nthere you"), parser.resources["hello"]!!.map { it.toString() })
    }

    /** Dumping an object names a map field's generic value type instead of failing. */
    class Tagged(val tags: Map<String, List<String>>)

    @Test
    fun dumpNamesGenericMapValues() {
        val dump = ObjectDumper.dumpObject(Tagged(mapOf("travel" to listOf("trip"))), false, false, 1)
        /**
         * The map's value type is itself generic; the dump must spell it out in full Java names,
         * for example java.util.List<java.lang.String>.
         */
        assertTrue(dump, dump.contains("tags(Map<String, ") && dump.contains("java.util.List<java.lang.String>>)"))
    }

    /** The CPU serial is the value of cpuinfo's Serial line, or "" without one. */
    @Test
    fun cpuSerialComesOnlyFromTheSerialLine() {
        // Builds the expected value from the host's own /proc/cpuinfo: the trimmed text after the
        // colon of the first Serial line. A missing line, or a value containing 0000000000, gives
        // the empty string.
        val serial = File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("Serial") }
            ?.substringAfter(":")?.trim()?.takeUnless { "0000000000" in it }.orEmpty()
        assertEquals(serial, DeviceUtils.getCpuSerialNumber())
    }

    // error paths

    @Test
    fun neverAskAgainLeadsToTheSettingsDialogThenReportsDenied() {
        val (feedback, permission) = askForStorage()
        // No rationale was set here, so this denial is treated as permanent and leads to a
        // settings dialog instead.
        permission.onRequestPermissionsResult(100, storage, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        // The settings intent is taken before idling, so its result can be fed back by hand.
        val settings = shadowOf(permission).nextStartedActivityForResult
        assertTrue(d.idleUntil { d.current is AppSettingsDialogHolderActivity && d.dialog != null })
        d.click(app.getString(android.R.string.cancel))
        // Cancelling the settings screen sends RESULT_CANCELED back to the permission activity,
        // which then reports the denial as a toast.
        shadowOf(permission).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        d.destroyFinished()
        assertEquals(app.getString(R.string.read_write_permission_info), ShadowToast.getTextOfLatestToast())
        assertFalse(pickerOpened(feedback))
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun withNoSavedLocaleTheAppResolvesItsLanguageFromTheSystem() {
        val activity = d.start(Intent(app, Listener::class.java)) as Listener
        SyretorMessageManager.sendAction("com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED")
        d.idleUntil { activity.locale != null }
        // French is not one of the app's languages (base_language_codes), so English is picked
        assertEquals(Locale.ENGLISH, activity.locale)
    }
}
