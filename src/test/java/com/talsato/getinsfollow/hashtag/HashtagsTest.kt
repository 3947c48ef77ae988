/*
 * End-to-end tests of the hashtag screens after a login: the categories, a category's paged list,
 * pull-to-refresh, copying ticked tags, buying a paid group with coins, and the failure paths for
 * too few coins or no network. Each test first calls logIn, which adds a user with a chosen coin
 * balance to the server that d.useStandIn returns and waits for MainActivity. openCategory, row
 * and buyGroup5 then build on the screen that logIn leaves. The email is made unique per instance
 * with nanoTime, so users added by different tests never collide. clip is the text of the first
 * clipboard item, or null when nothing was copied.
 */
package com.talsato.getinsfollow.hashtag

import android.content.ClipboardManager
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.HashtagsAdapter
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.BuyCoinsActivity
import com.talsato.getinsfollow.hashtag.activity.HashtagDetailedActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.hashtag.db.original.DatabaseManager
import com.talsato.getinsfollow.login.ui.LoginActivity
import hashtag.dialog.HashtagCopyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.talsato.getinsfollow.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class HashtagsTest {
    private val d = AppDriver()
    private val email = "hash${System.nanoTime()}@example.com"
    private val clip get() = (d.app.getSystemService(ClipboardManager::class.java)).primaryClip?.getItemAt(0)?.text?.toString()

    /** Logs in on the login screen as a user holding [coins]; ends on the main screen's categories. */
    private fun logIn(coins: Long) {
        // The user is added before the app starts, so the login can succeed; both waits allow up
        // to 20 seconds.
        d.useStandIn().addUser("Hash", email, "secret1", coins)
        d.launch()
        d.waitFor(20_000) { d.current is LoginActivity }
        d.submitLogIn(email, "secret1")
        d.waitFor(20_000) { d.current is MainActivity && "Travel" in d.texts() }
    }

    private fun openCategory(name: String): RecyclerView {
        d.click(name)
        // The category's first row, named "<name> 1", shows that its first page has loaded.
        d.waitFor { d.current is HashtagDetailedActivity && "$name 1" in d.texts() }
        return d.current!!.findViewById(R.id.hashtag_detailed_recycler_view)
    }

    private fun row(list: RecyclerView, position: Int, id: Int): View {
        // Scrolls first because a RecyclerView has view holders only for laid-out positions, so
        // the lookup stays null until the row is on screen.
        list.scrollToPosition(position)
        d.idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /** Pulls the list down as a finger does. Robolectric runs no view animation, so the refresh the spinner's end starts is started here. */
    private fun pullDown(layout: SwipeRefreshLayout) {
        // All events share one down time, and the finger moves from y 50 to 800; the assert below
        // confirms the drag was long enough to start a refresh.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 400f,
            MotionEvent.ACTION_MOVE to 800f,
            MotionEvent.ACTION_UP to 800f).forEach { (action, y) ->
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        assertTrue(layout.isRefreshing)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun buyGroup5(list: RecyclerView) {
        // Position 4 is the fifth row. Its copy icon brings up a PRO prompt, and Continue asks to
        // buy the group.
        row(list, 4, R.id.copy_image).performClick()
        d.idleUntil { "PRO" in d.texts() }
        d.click("Continue")
    }

    @Test
    fun browseCategories() {
        logIn(0)
        assertTrue(d.texts().containsAll(listOf("Travel", "Food", "Fitness", "Pets")))
        // A group read without its name column gets an empty name.
        val groups = DatabaseManager.getInstance().getGroupDao().queryGroups(SimpleSQLiteQuery("SELECT id FROM HashGroup WHERE id = 1"))
        assertEquals(listOf(""), groups.map { it.groupName })
    }

    @Test
    fun openCategoryAndLoadMore() {
        logIn(0)
        val list = openCategory("Travel")
        // The first page holds 50 rows; scrolling far past the end loads the next page and brings
        // the total to 60.
        assertEquals(50, list.adapter!!.itemCount)
        list.scrollBy(0, 100_000)
        d.waitFor { list.adapter!!.itemCount == 60 }
        row(list, 59, R.id.title_text)
        assertTrue("Travel 60" in d.texts())
    }

    @Test
    fun refreshStartsFromTheFirstPage() {
        logIn(0)
        val list = openCategory("Travel")
        list.scrollBy(0, 100_000)
        d.waitFor { list.adapter!!.itemCount == 60 }
        list.scrollToPosition(0)
        // A condition that is already true idles once, letting the scroll to the top settle before
        // the pull.
        d.idleUntil { true }
        pullDown(d.current!!.findViewById(R.id.swipe_refresh_layout))
        // A refresh replaces the list with the first page only, so the count falls from 60 back to
        // 50.
        d.waitFor { list.adapter!!.itemCount == 50 }
    }

    @Test
    fun copyTheTickedTags() {
        logIn(0)
        openCategory("Food")
        d.click("Food 1")
        d.waitFor { d.dialog is HashtagCopyDialog }
        // All four of Food 1's tags start ticked; unticking #yummy leaves three, and the button
        // text follows the count.
        assertTrue("Copy 4 hashtags" in d.texts())
        d.click("#yummy")
        d.click("Copy 3 hashtags")
        d.waitFor { ShadowToast.getTextOfLatestToast() == "Copied to the clipboard" }
        // The copied text joins the remaining tags with single spaces, in list order.
        assertEquals("#instafood #foodphotography #foodie", clip)
    }

    @Test
    fun buyAPaidGroup() {
        logIn(1500)
        buyGroup5(openCategory("Travel"))
        d.waitFor { clip != null }
        assertTrue(clip!!.startsWith("#"))
        // 1500 coins before and 500 after, so this group costs 1000 coins.
        assertEquals(500, d.useStandIn().coins(email))
    }

    @Test
    fun pageEnd() {
        logIn(0)
        val food = openCategory("Food")
        // Food's list is at loadState 3 as soon as it opens, while Travel's is at 2 with 50 rows
        // and reaches 3 only once it has loaded 60.
        assertEquals(3, (food.adapter as HashtagsAdapter).loadState)
        d.current!!.onBackPressed()
        val travel = openCategory("Travel")
        assertEquals(2, (travel.adapter as HashtagsAdapter).loadState)
        travel.scrollBy(0, 100_000)
        d.waitFor { travel.adapter!!.itemCount == 60 }
        assertEquals(3, (travel.adapter as HashtagsAdapter).loadState)
    }

    @Test
    fun paidGroupNeedsCoinsAndNetwork() {
        // 500 coins are too few for the group, so the prompt offers Buy now, which opens
        // BuyCoinsActivity.
        logIn(500)
        val list = openCategory("Travel")
        buyGroup5(list)
        d.waitFor { "You do not have enough coins." in d.texts() }
        d.click("Buy now")
        d.waitFor { d.current is BuyCoinsActivity }
        d.current!!.finish()
        // With no active network the second attempt fails: nothing is copied and the balance stays
        // at 500.
        shadowOf(d.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        buyGroup5(list)
        d.waitFor { d.app.getString(R.string.network_exception_tip) in d.texts() }
        assertEquals(null, clip)
        assertEquals(500, d.useStandIn().coins(email))
    }
}
