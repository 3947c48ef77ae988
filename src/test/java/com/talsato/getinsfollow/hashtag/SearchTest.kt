/*
 * Tests group search started from the header's search icon. A search from the main screen returns
 * a list capped at 30 groups, and a search started inside a category finds only that category's
 * groups. logIn creates the user and signs in. search opens HashGroupSearchActivity, submits the
 * word with Enter and returns the result list, which may still be loading when it is handed back.
 */
package com.talsato.getinsfollow.hashtag

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.HashGroupSearchActivity
import com.talsato.getinsfollow.hashtag.activity.HashtagDetailedActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class SearchTest {
    private val d = AppDriver()
    private val email = "find${System.nanoTime()}@example.com"

    private fun logIn() {
        d.useStandIn().addUser("Find", email, "secret1", 0)
        d.launch()
        d.waitFor(20_000) { d.current is LoginActivity }
        d.submitLogIn(email, "secret1")
        d.waitFor(20_000) { d.current is MainActivity && "Travel" in d.texts() }
    }

    /** Taps the header's search icon, types [word] and presses Enter; returns the result list. */
    private fun search(word: String): RecyclerView {
        d.current!!.findViewById<View>(R.id.right_image).performClick()
        d.waitFor { d.current is HashGroupSearchActivity }
        val edit = d.current!!.findViewById<EditText>(R.id.search_edit)
        edit.setText(word)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        return d.current!!.findViewById(R.id.search_result_recycler_view)
    }

    @Test
    fun searchFindsAtMost30Groups() {
        logIn()
        val list = search("travel")
        // Waits for the first results, so an empty list is not mistaken for a finished one.
        d.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Idles a full second on a condition that never holds, giving any further results time to
        // arrive before the count is checked.
        d.idleUntil(1_000) { false }
        // The message shows the actual count if it is not 30.
        assertTrue("${list.adapter!!.itemCount}", list.adapter!!.itemCount == 30)
        assertTrue("Travel 1" in d.texts())
    }

    @Test
    fun searchFromACategoryStaysInIt() {
        logIn()
        d.click("Food")
        d.waitFor { d.current is HashtagDetailedActivity && "Food 1" in d.texts() }
        search("travel")
        // Searching for travel from inside Food finds nothing, so the no-result text appears.
        d.waitFor { d.app.getString(R.string.no_search_result) in d.texts() }
    }
}
