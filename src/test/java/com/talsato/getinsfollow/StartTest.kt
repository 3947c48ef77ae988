/*
 * Launches the app without calling useStandIn, so no server answers, and follows the welcome
 * screen through its error dialog and Retry.
 */
package com.talsato.getinsfollow

import com.talsato.getinsfollow.login.ui.WelcomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class StartTest {
    /** With no server answering, the welcome screen offers Retry, and Retry runs the check again. */
    @Test
    fun welcomeShowsTheNetworkErrorAndRetryChecksAgain() {
        val d = AppDriver()
        assertTrue(d.launch() is WelcomeActivity)
        assertTrue(d.idleUntil { d.dialog != null })
        val first = d.dialog
        assertTrue(d.texts().contains(d.app.getString(R.string.network_exception_tip)))
        d.click(d.app.getString(R.string.retry))
        // Checked by identity against first: only a different dialog proves that Retry ran the
        // check again instead of leaving the old one up.
        assertTrue(d.idleUntil { d.dialog.let { it != null && it !== first } })
        assertTrue(d.current is WelcomeActivity)
    }
}
