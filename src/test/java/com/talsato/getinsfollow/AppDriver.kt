package com.talsato.getinsfollow

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer
import java.io.File
import java.time.Duration

/**
 * Drives the app in Robolectric as a user would: starts the activities the app starts, idles the
 * main looper while background threads work, reads and clicks what the screen shows.
 */
class AppDriver {
    /**
     * The application Robolectric built for this test's sandbox.
     */
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Every activity started through start(), oldest first; current, recreate and destroyFinished
     * search it.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    init { // Android creates the manifest's providers at start; Robolectric doesn't: androidx.startup's starts WorkManager.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    /** Points the app's one server setting at the stand-in server, which runs once for all tests. */
    fun useStandIn(): StandInServer {
        // commit, not apply, so the setting is on disk before the app reads it. Mode 0 is private.
        app.getSharedPreferences("api_config", 0).edit()
            .putString("server_config_url", "$serverUrl/api/main/getserverconfig").commit()
        return server
    }

    /** Starts the manifest's launcher activity. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        // Only explicit intents work here: the component must name an activity class loadable in
        // this app.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, postCreate, resume and makes the activity visible, as a
        // launch does.
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        return controller.get()
    }

    /** The newest activity that is still alive. */
    val current: Activity? get() = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /** The dialog on top, if one is showing. */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Idles the main looper, following started activities, until [done] holds or the time is up. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        // Wall clock, because background threads run in real time while the looper's clock is
        // advanced.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each turn runs 50 ms of main-looper work, then starts whatever activities it
            // launched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            followStartedActivities()
            // done is checked before the deadline test, so even a zero timeout checks once.
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            // Gives background threads real time to post their results to the main looper.
            Thread.sleep(20)
        }
    }

    /** Idles until [done] holds, failing with the screen and its texts if it doesn't. */
    fun waitFor(ms: Long = 10_000, done: () -> Boolean) = assertTrue("$current ${texts()}", idleUntil(ms, done))

    /** On the login screen: types the account's email and password and taps "Log in". */
    fun submitLogIn(email: String, password: String) {
        // current is looked up for each field, so this fails if no activity is alive.
        current!!.findViewById<EditText>(R.id.mail_edit_text).setText(email)
        current!!.findViewById<EditText>(R.id.password_edit_text).setText(password)
        current!!.findViewById<View>(R.id.login_button).performClick()
    }

    /** Rotates [activity]: the system destroys it and makes it anew from its saved state. */
    fun recreate(activity: Activity): Activity = controllers.single { it.get() === activity }.recreate().get()

    /** Destroys the activities that called finish(), as the system does next. */
    fun destroyFinished() = controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /** Intents the app started for other apps (installer, browser...), oldest first. */
    val external = mutableListOf<Intent>()

    fun followStartedActivities() {
        while (true) {
            // Drains every queued start: intents for this package become activities, others are
            // kept in external.
            val intent = shadowOf(app).nextStartedActivity ?: return
            if (intent.component?.packageName == app.packageName) start(intent) else external += intent
        }
    }

    /**
     * The dialog's window comes last, so it counts as the top window.
     */
    private fun roots(): List<View> = listOfNotNull(current?.window?.decorView, dialog?.window?.decorView)

    /** The texts the screen shows, top window last. */
    fun texts(): List<String> = roots().flatMap { texts(it) }

    private fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the shown view that holds [text] (or its clickable parent), in the top window first. */
    fun click(text: String) {
        // Reversed so a dialog's text wins over the same text on the activity behind it.
        val view = roots().reversed().firstNotNullOfOrNull { find(it) { v -> v is TextView && v.text.toString() == text } }
            ?: throw AssertionError("no \"$text\" on the screen: ${texts()}")
        var target: View = view
        // Climbs to the nearest clickable ancestor, such as a row around its label. It stops at
        // the root.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
    }

    /**
     * Depth first: children are tried in order, and hidden subtrees are skipped.
     */
    fun find(root: View, test: (View) -> Boolean): View? = when {
        !root.isShown -> null
        test(root) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), test) }
        else -> null
    }

    companion object {
        /** One stand-in for the whole test run, though each test runs in a sandbox of its own. */
        val server = System.getProperties().computeIfAbsent("stand-in.server") { StandInServer() } as StandInServer
        /**
         * start() therefore runs once per run, and its URL is kept beside the server.
         */
        val serverUrl = System.getProperties().computeIfAbsent("stand-in.url") { server.start() } as String
    }

    /** Draws the activity and the dialog on top of it into a PNG. */
    fun screenshot(file: File): File {
        val decor = current!!.window.decorView
        // Needs a laid-out decor view; createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialog?.window?.decorView?.let {
            canvas.save()
            // Centres the dialog: a 300 px dialog over 720 px is drawn 210 px from the left.
            canvas.translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        // Creates the target folders so the PNG can be written.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
