/*
 * Tests liking a hashtag group: the heart on a Food row, the liked group showing in the main
 * screen's Favorites list, unliking it there, and likes being kept per account. heart waits for a
 * row's view holder and returns its like image. liked compares the resource the drawable was
 * created from with the selected heart. Taps go to the heart's parent view rather than to the
 * image itself.
 */
package com.talsato.getinsfollow.hashtag

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.HashtagDetailedActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.LoginActivity
import com.talsato.getinsfollow.login.ui.LoginLapseActivity
import account.check.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class LikesTest {
    private val d = AppDriver()
    private val email = "like${System.nanoTime()}@example.com"

    private fun heart(list: RecyclerView, position: Int): ImageView {
        d.waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.like_image)
    }

    /**
     * Robolectric records the resource a drawable was created from; the heart counts as liked only
     * when that resource is bth_l_selected.
     */
    private fun liked(image: ImageView) = shadowOf(image.drawable).createdFromResId == R.mipmap.bth_l_selected

    /**
     * Expects the app to be already on its way to the login screen. The caller adds users and
     * launches the app, and the second test reuses this helper after the forced logout.
     */
    private fun logIn(email: String) {
        d.waitFor(20_000) { d.current is LoginActivity }
        d.submitLogIn(email, "secret1")
        d.waitFor(20_000) { d.current is MainActivity && "Travel" in d.texts() }
    }

    /** Opens Food and returns its list, with Food 1 on top. */
    private fun openFood(): RecyclerView {
        d.click("Food")
        d.waitFor { d.current is HashtagDetailedActivity && "Food 1" in d.texts() }
        return d.current!!.findViewById(R.id.hashtag_detailed_recycler_view)
    }

    /** Rotated first, so the like shows in Favorites only if the pager shows the activity's own tabs. */
    @Test
    fun likeShowsInFavouritesAndUnlike() {
        d.useStandIn().addUser("Like", email, "secret1", 0)
        d.launch()
        logIn(email)
        // The main screen is recreated before anything else, and the recreated instance is the one
        // checked later.
        val main = d.recreate(d.current!!)
        val list = openFood()
        (heart(list, 0).parent as View).performClick()
        d.waitFor { liked(heart(list, 0)) }
        d.current!!.finish()
        // Finishing the detail screen returns to the recreated main screen; === checks that it is
        // that exact instance.
        d.waitFor { d.current === main }
        d.click("Favorites")
        val likes = main.findViewById<RecyclerView>(R.id.like_recycler_view)
        // Favorites must hold exactly the one liked group.
        d.waitFor { likes.adapter!!.itemCount == 1 && "Food 1" in d.texts() }
        assertTrue(liked(heart(likes, 0)))
        (heart(likes, 0).parent as View).performClick()
        d.waitFor { !liked(heart(likes, 0)) }
    }

    /** Likes belong to the account: after a forced re-login as another account, Food 1 shows as not liked. */
    @Test
    fun likesAreKeptPerAccount() {
        val other = "other$email"
        d.useStandIn().addUser("Like", email, "secret1", 0)
        d.useStandIn().addUser("Other", other, "secret1", 0)
        d.launch()
        logIn(email)
        val list = openFood()
        (heart(list, 0).parent as View).performClick()
        d.waitFor { liked(heart(list, 0)) }
        d.current!!.finish()
        // A true result means the bad_token answer was handled, which leads to the
        // LoginLapseActivity dialog and its forced re-login.
        assertTrue(LoginUtils.handleBadTokenError("bad_token"))
        d.waitFor { d.current is LoginLapseActivity && d.dialog != null }
        d.click(d.app.getString(R.string.ok))
        logIn(other)
        // Same group under the other account, and the heart shows as not selected.
        assertTrue(!liked(heart(openFood(), 0)))
    }
}
