package com.talsato.getinsfollow.feedback

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.log.CrashLogger
import com.syretor.android.framework.uix.permission.Permission
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest {
    private val d = AppDriver()
    private val server = d.useStandIn()
    /**
     * nanoTime keeps each test's account and feedback apart on the shared server, and the tests
     * filter that server's feedback by this email.
     */
    private val email = "fb${System.nanoTime()}@example.com"
    private fun str(id: Int) = d.app.getString(id)

    /** Logs in, then opens "Contact us" on the More tab. */
    private fun openFeedback(): FeedbackActivity {
        server.addUser("Fb", email, "secret1", 0)
        d.launch()
        assertTrue(d.idleUntil(20_000) { d.current is LoginActivity })
        d.submitLogIn(email, "secret1")
        assertTrue(d.idleUntil(20_000) { d.current is MainActivity })
        return reopen()
    }

    /**
     * Works from MainActivity; idleUntil follows the started activity, so it becomes current.
     */
    private fun reopen(): FeedbackActivity {
        d.click(str(R.string.title_more))
        d.click(str(R.string.contact_us))
        assertTrue(d.idleUntil { d.current is FeedbackActivity })
        return d.current as FeedbackActivity
    }

    /**
     * Taps send without idling, so a validation toast can be read on the next line.
     */
    private fun send(a: Activity, description: String) {
        a.findViewById<EditText>(R.id.description_edit_text).setText(description)
        a.findViewById<View>(R.id.btn_send).performClick()
    }

    /** Taps the grid's cell at [position]; the storage permission is asked through the Permission screen. */
    private fun tapImage(a: Activity, position: Int, grant: Boolean) {
        val grid = a.findViewById<RecyclerView>(R.id.image_recycler_view)
        // Waits for the grid to bind the cell before tapping it.
        assertTrue(d.idleUntil { grid.findViewHolderForAdapterPosition(position) != null })
        grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.grid_view_img).performClick()
        assertTrue(d.idleUntil { d.current is Permission })
        val perms = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // A first refusal: the system would ask again, so no settings screen.
        if (grant) shadowOf(d.app).grantPermissions(*perms)
        else perms.forEach { shadowOf(d.app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // The grant results use Android's PERMISSION_GRANTED (0) and PERMISSION_DENIED (-1) for
        // both permissions.
        d.current!!.onRequestPermissionsResult(100, perms, IntArray(2) { if (grant) 0 else -1 })
        // Destroys the Permission screen if it finished, so d.current points at the feedback
        // screen again.
        d.destroyFinished()
        d.idleUntil(1000) { false }
    }

    @Test
    fun sendsWithoutImagesOncePerHour() {
        val a = openFeedback()
        assertEquals(email, a.findViewById<EditText>(R.id.email_edit_text).text.toString())
        send(a, "The search does not find my tag")
        assertTrue(d.idleUntil { a.isFinishing })
        assertEquals(str(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast())
        val got = server.feedback.last { it["email"] == email }
        assertEquals("The search does not find my tag", got["content"])
        assertEquals(email, got["user_account"])
        assertEquals(emptyMap<String, ByteArray>(), got["files"])

        val again = reopen()
        send(again, "Another question about coins")
        // Sending again at once hits the hourly limit, and the server still holds a single message
        // for this email.
        assertTrue(d.idleUntil { d.texts().contains(str(R.string.feedback_send_limit_desc)) })
        assertEquals(1, server.feedback.count { it["email"] == email })
    }

    @Test
    fun sendsPickedImagesAndTheCrashLog() {
        // Logged before the screen opens, so a crash log exists to be attached.
        CrashLogger.logThrowable(IllegalStateException("boom"))
        val a = openFeedback()
        val picture = File(d.app.cacheDir, "photo.jpg")
        // A 40 by 30 red JPEG; its width is checked after the server gets it.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        tapImage(a, 0, grant = true)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Feeds the picker's result back as if the user chose the file.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The same picture again is refused, and nothing is written for it.
        val images = CrashLogger.getFile("feedback/image/")
        // images is CrashLogger's feedback/image/ folder; accepting the pick writes one file
        // there.
        assertTrue(d.idleUntil { images.list()!!.size == 1 })
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertEquals(str(R.string.pic_same), ShadowToast.getTextOfLatestToast())
        // Idles a second so that any write for the duplicate would have happened before the count.
        d.idleUntil(1000) { false }
        assertEquals(1, images.list()!!.size)
        send(a, "Here is a screenshot of the problem")
        assertTrue(d.idleUntil { a.isFinishing })
        val files = server.feedback.last { it["email"] == email }["files"] as Map<*, *>
        // Mapping each name to whether it is crash.log and sorting gives [false, true] only for
        // exactly two files, one of them crash.log.
        assertEquals(listOf(false, true), files.keys.map { it == "crash.log" }.sorted())
        val jpeg = files.entries.first { it.key != "crash.log" }.value as ByteArray
        // Width 40 matches the picture written above.
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).width)
        // The grid still shows the picture that was written.
        val cell = a.findViewById<RecyclerView>(R.id.image_recycler_view).findViewHolderForAdapterPosition(0)!!
        // A recycled bitmap here would mean that sending freed the image the cell still shows.
        assertFalse((cell.itemView.findViewById<ImageView>(R.id.grid_view_img).drawable as BitmapDrawable).bitmap.isRecycled)
    }

    @Test
    fun refusesWhatCannotBeSent() {
        val a = openFeedback()
        // "too short" is refused before any server call; the toast is read without idling.
        send(a, "too short")
        assertEquals(str(R.string.feedback_characters_un_regular_tip), ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.email_edit_text).setText("not-an-email")
        send(a, "The search does not find my tag")
        // The description is now acceptable, so it is the email check that refuses.
        assertEquals(str(R.string.email_format_error), ShadowToast.getTextOfLatestToast())
        tapImage(a, 0, grant = false)
        assertEquals(str(R.string.read_write_permission_info), ShadowToast.getTextOfLatestToast())
        // Drains every queued result request and checks that none of them is the picker.
        assertTrue(generateSequence { shadowOf(a).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_GET_CONTENT })
        // None of the three attempts reached the server.
        assertTrue(server.feedback.none { it["email"] == email })
    }
}
