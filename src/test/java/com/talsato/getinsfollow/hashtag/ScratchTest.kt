package com.talsato.getinsfollow.hashtag

import android.widget.EditText
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test
    fun explore() {
        val d = AppDriver()
        d.useStandIn().addUser("hx", "hx1@example.com", "secret1", 1500)
        d.launch()
        d.idleUntil(20000) { d.current?.javaClass?.simpleName == "LoginActivity" }
        println("A: ${d.current} ${d.texts()}")
        val a = d.current!!
        a.findViewById<EditText>(R.id.mail_edit_text)?.setText("hx1@example.com")
        a.findViewById<EditText>(R.id.password_edit_text)?.setText("secret1")
        a.findViewById<android.view.View>(R.id.login_button)?.performClick()
        d.idleUntil(20000) { d.current?.javaClass?.simpleName == "MainActivity" }
        d.idleUntil(5000) { false }
        println("B: ${d.current} ${d.texts()}")
    }
}
