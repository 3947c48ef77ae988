package com.talsato.getinsfollow.login

import account.AccountHolder
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.LoginActivity
import com.talsato.getinsfollow.login.ui.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val d = AppDriver()
    private val server = d.useStandIn()

    private fun str(id: Int) = d.app.getString(id)
    private fun toLogin(): LoginActivity {
        d.launch()
        assertTrue(d.idleUntil { d.current is LoginActivity })
        return d.current as LoginActivity
    }
    private fun type(id: Int, text: String) = d.current!!.findViewById<EditText>(id).setText(text)
    private fun press(id: Int) = d.current!!.findViewById<View>(id).performClick()

    @Test
    fun registerSignsUpLogsInAndOpensTheApp() {
        val login = toLogin()
        d.click(str(R.string.sign_up))
        assertTrue(d.idleUntil { d.current is RegisterActivity })
        val email = "reg${System.nanoTime()}@gmail.com"
        type(R.id.register_name_edit_text, "Anna_Lee")
        type(R.id.register_mail_edit_text, email)
        type(R.id.register_password_edit_text, "secret1")
        type(R.id.register_confirm_password_edit_text, "secret1")
        press(R.id.register_button)
        var occupied = false
        assertTrue(d.idleUntil {
            occupied = occupied || d.texts().contains(str(R.string.register_email_occupied_tip))
            d.current is MainActivity })
        d.idleUntil(3000) { occupied = occupied || d.texts().contains(str(R.string.register_email_occupied_tip)); false }
        println("OCCUPIED=$occupied texts=${d.texts()}")
        assertTrue(login.isFinishing)
        assertEquals(email, AccountHolder.getInstance().getAccount()!!.account)
        assertEquals(0L, server.coins(email))
    }
}
