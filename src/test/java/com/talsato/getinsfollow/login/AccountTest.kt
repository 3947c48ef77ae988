/*
 * Tests the account flows against the server that d.useStandIn returns: registration, login,
 * automatic login with a stored token, password reset, logout on a bad token, and the field checks
 * on the login and register screens. Each email is built with nanoTime, so users never clash
 * between tests. The tests read a coin count of -1 from server.coins as a sign that no user was
 * created. The view, type and tip helpers act on whichever activity the driver has on top, so they
 * must follow the idle that brings the expected screen forward.
 */
package com.talsato.getinsfollow.login

import account.AccountHolder
import account.check.LoginUtils
import app.model.account.Account
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.ForgetPasswordActivity
import com.talsato.getinsfollow.login.ui.LoginActivity
import com.talsato.getinsfollow.login.ui.LoginLapseActivity
import com.talsato.getinsfollow.login.ui.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The account jobs, run from their screens against the stand-in server. */
@RunWith(AppTestRunner::class)
class AccountTest {
    private val d = AppDriver()
    private val server = d.useStandIn()

    private fun str(id: Int, vararg args: Any) = d.app.getString(id, *args)
    private fun email(host: String = "gmail.com") = "u${System.nanoTime()}@$host"
    private fun view(id: Int): View = d.current!!.findViewById(id)!!
    private fun type(id: Int, text: String) = (view(id) as EditText).setText(text)
    /**
     * A hidden tip reads as empty text, so an empty result means no field check is failing.
     */
    private fun tip() = (view(R.id.error_tip_text) as TextView).let { if (it.isShown) it.text.toString() else "" }

    /** The first start, with no stored account, ends on the login screen. */
    private fun toLogin(): LoginActivity {
        d.launch()
        assertTrue(d.idleUntil { d.current is LoginActivity })
        return d.current as LoginActivity
    }

    /**
     * Returns the login screen, not the register screen, so callers can check that it finishes
     * after a sign-up; the fields are filled but nothing is submitted.
     */
    private fun toRegister(name: String, email: String, password: String, confirm: String = password): LoginActivity {
        val login = toLogin()
        d.click(str(R.string.sign_up))
        assertTrue(d.idleUntil { d.current is RegisterActivity })
        type(R.id.register_name_edit_text, name)
        type(R.id.register_mail_edit_text, email)
        type(R.id.register_password_edit_text, password)
        type(R.id.register_confirm_password_edit_text, confirm)
        return login
    }

    /** Idles until the dialog on top says [text]. */
    private fun dialogSays(text: String) = d.idleUntil { d.dialog != null && text in d.texts() }

    @Test
    fun registerSignsUpOnceLogsInAndOpensTheApp() {
        val email = email()
        val login = toRegister("Anna_Lee", email, "secret1")
        view(R.id.register_button).performClick()
        // The host list comes twice on a first start: a second sign-up would be told the email is taken.
        var occupied = false
        // Runs on every idle step, so a taken-email message that shows only briefly is still
        // caught.
        val check = { occupied = occupied || str(R.string.register_email_occupied_tip) in d.texts() }
        assertTrue(d.idleUntil { check(); d.current is MainActivity })
        // Keeps checking for two seconds after MainActivity appears, since a duplicate attempt
        // would come later.
        d.idleUntil(2000) { check(); false }
        assertFalse(occupied)
        assertTrue(login.isFinishing)
        assertEquals(email, AccountHolder.getInstance().getAccount()!!.account)
        // A new account starts with 0 coins on the server.
        assertEquals(0L, server.coins(email))
    }

    @Test
    fun logInOpensTheAppAndTheNextLoginScreenShowsTheEmail() {
        val email = email()
        server.addUser("Ben", email, "secret1", 5)
        val login = toLogin()
        d.submitLogIn(email, "secret1")
        assertTrue(d.idleUntil { d.current is MainActivity })
        assertTrue(login.isFinishing)
        assertEquals(5L, AccountHolder.getInstance().getAccount()!!.coins.coins)
        // The account keeps its API domain through a Parcel.
        val parcel = Parcel.obtain().apply { AccountHolder.getInstance().getAccount()!!.writeToParcel(this, 0); setDataPosition(0) }
        assertEquals(AppDriver.serverUrl, Account.CREATOR.createFromParcel(parcel).apiDomain)
        // A fresh login screen prefills the email of the account that last logged in.
        d.start(Intent(d.app, LoginActivity::class.java))
        assertEquals(email, (view(R.id.mail_edit_text) as EditText).text.toString())
    }

    @Test
    fun automaticLogInWithTheStoredTokenOpensTheApp() {
        val email = email()
        server.addUser("Cleo", email, "secret1", 0)
        toLogin()
        d.submitLogIn(email, "secret1")
        assertTrue(d.idleUntil { d.current is MainActivity })
        // leave the app with Back, then start it again
        d.current!!.onBackPressed()
        d.destroyFinished()
        d.launch()
        var sawLogin = false
        // sawLogin records whether LoginActivity was ever on top during the restart; with a stored
        // token the app must go straight to MainActivity.
        assertTrue(d.idleUntil { sawLogin = sawLogin || d.current is LoginActivity; d.current is MainActivity })
        assertFalse(sawLogin)
    }

    @Test
    fun resetPasswordSendsTheMailAndFailureShowsADialog() {
        val email = email()
        server.addUser("Dan", email, "secret1", 0)
        toLogin()
        d.click(str(R.string.forget_password))
        assertTrue(d.idleUntil { d.current is ForgetPasswordActivity })
        val submit = view(R.id.submit_button)
        // Submit stays disabled while the field is empty, and also for dan@nowhere.
        assertFalse(submit.isEnabled)
        type(R.id.email_edit_text, "dan@nowhere")
        assertFalse(submit.isEnabled)
        // A well-formed address the server has no user for, so sending fails and a dialog says so.
        type(R.id.email_edit_text, email("gmail.com"))
        submit.performClick()
        assertTrue(dialogSays(str(R.string.send_failure_tip)))
        d.click(str(R.string.ok))
        val screen = d.current!!
        type(R.id.email_edit_text, email)
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertTrue(d.idleUntil { screen.isFinishing })
        assertEquals(str(R.string.send_success), ShadowToast.getTextOfLatestToast())
        assertTrue(server.mailbox.containsKey(email))
    }

    @Test
    fun badTokenLeadsThroughLoginLapseBackToAnEmptyLoginScreen() {
        val email = email()
        server.addUser("Eve", email, "secret1", 0)
        toLogin()
        d.submitLogIn(email, "secret1")
        assertTrue(d.idleUntil { d.current is MainActivity })
        // what every call answered bad_token hands on (buying a group or coins)
        assertTrue(LoginUtils.handleBadTokenError("bad_token"))
        assertTrue(d.idleUntil { d.current is LoginLapseActivity && d.dialog != null })
        assertTrue(str(R.string.again_login_desc) in d.texts())
        d.click(str(R.string.ok))
        assertTrue(d.idleUntil { d.current is LoginActivity })
        // After the lapse, the login screen no longer prefills the email, and the stored access
        // token is empty.
        assertEquals("", (view(R.id.mail_edit_text) as EditText).text.toString())
        assertEquals("", AccountHolder.getInstance().loadAccessToken())
    }

    @Test
    fun registerChecksTheFieldsInOrder() {
        toRegister("Ab c!", "", "", "")
        // the filter drops " " and "!", leaving a name too short
        assertEquals("Abc", (view(R.id.register_name_edit_text) as EditText).text.toString())
        // The tip shows the first failing field in this order: name length, email format, password
        // length, then the confirmation.
        assertEquals(str(R.string.name_short_error_tip), tip())
        type(R.id.register_name_edit_text, "Abcd")
        type(R.id.register_mail_edit_text, "abcd@mail")
        assertEquals(str(R.string.email_format_error), tip())
        type(R.id.register_mail_edit_text, email())
        type(R.id.register_password_edit_text, "abc")
        assertEquals(str(R.string.password_short_error_tip), tip())
        type(R.id.register_password_edit_text, "abcd")
        type(R.id.register_confirm_password_edit_text, "abce")
        assertEquals(str(R.string.password_different_error_tip), tip())
        // The button stays disabled while any check fails.
        assertFalse(view(R.id.register_button).isEnabled)
        type(R.id.register_confirm_password_edit_text, "abcd")
        assertEquals("", tip())
        assertTrue(view(R.id.register_button).isEnabled)
        val screen = d.current!!
        // The login link closes the register screen.
        d.click(str(R.string.login))
        assertTrue(screen.isFinishing)
    }

    /** Leaving the screen while the email hosts load signs nobody up. */
    @Test
    fun registerLeftWhileTheHostsLoadDoesNothing() {
        val email = email()
        toRegister("Hal_Left", email, "secret1")
        view(R.id.register_button).performClick()
        // The screen finishes right after the tap; two seconds later the server still has no such
        // user, shown by -1.
        d.current!!.finish()
        d.idleUntil(2000) { false }
        assertEquals(-1L, server.coins(email))
    }

    @Test
    fun registerRejectsHostsNotOnTheListAndATakenEmail() {
        // on the app's built-in list (the first start's list), but the server answers bad_email
        val qq = email("qq.com")
        toRegister("Fay_Two", qq, "secret1")
        view(R.id.register_button).performClick()
        assertTrue(dialogSays(str(R.string.email_host_verfy_failure_desc, "qq.com")))
        assertEquals(-1L, server.coins(qq))
        d.click(str(R.string.ok))
        // on neither list
        type(R.id.register_mail_edit_text, email("nowhere.test"))
        view(R.id.register_button).performClick()
        assertTrue(dialogSays(str(R.string.email_host_verfy_failure_desc, "nowhere.test")))
        d.click(str(R.string.ok))
        val taken = email()
        server.addUser("Fay", taken, "secret1", 0)
        type(R.id.register_mail_edit_text, taken)
        view(R.id.register_button).performClick()
        // An email that already belongs to a server user gets the occupied dialog.
        assertTrue(dialogSays(str(R.string.register_email_occupied_tip)))
    }

    @Test
    fun logInChecksTheFieldsAndShowsTheServersRefusal() {
        val email = email()
        server.addUser("Gus", email, "secret1", 0)
        toLogin()
        val button = view(R.id.login_button)
        // gus@ has no host, so the email format tip shows.
        type(R.id.mail_edit_text, "gus@")
        assertEquals(str(R.string.email_format_error), tip())
        type(R.id.mail_edit_text, email)
        type(R.id.password_edit_text, "abc")
        assertEquals(str(R.string.password_error_tip), tip())
        assertFalse(button.isEnabled)
        // The email is valid and 19 characters is far past the short limit, yet the button stays
        // disabled, so there is an upper limit on length as well.
        type(R.id.password_edit_text, "a".repeat(19))
        assertFalse(button.isEnabled)
        d.submitLogIn(email, "wrong1")
        // The server's refusal of a wrong password reuses password_error_tip, this time in a
        // dialog.
        assertTrue(dialogSays(str(R.string.password_error_tip)))
        d.click(str(R.string.ok))
        d.submitLogIn(email("gmail.com"), "secret1")
        // A well-formed email with no user behind it gets email_unregister_tip.
        assertTrue(dialogSays(str(R.string.email_unregister_tip)))
        d.click(str(R.string.ok))
        // the privacy link opens the privacy page
        view(R.id.privacy_policy_text).performClick()
        // The link starts an activity whose data URI ends in /privacy, while LoginActivity stays
        // on top.
        assertTrue(shadowOf(d.app).nextStartedActivity.data!!.toString().endsWith("/privacy"))
        assertTrue(d.current is LoginActivity)
    }
}
