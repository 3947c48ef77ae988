package com.talsato.getinsfollow.hashtag

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.HashtagDetailedActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class LikesTest {
    private val d = AppDriver()
    private val email = "like${System.nanoTime()}@example.com"

    private fun waitFor(ms: Long = 10_000, done: () -> Boolean) =
        assertTrue("${d.current} ${d.texts()}", d.idleUntil(ms, done))

    private fun heart(list: RecyclerView, position: Int): ImageView {
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.like_image)
    }

    private fun liked(image: ImageView) = shadowOf(image.drawable).createdFromResId == R.mipmap.bth_l_selected

    @Test
    fun likeShowsInFavouritesAndUnlike() {
        d.useStandIn().addUser("Like", email, "secret1", 0)
        d.launch()
        waitFor(20_000) { d.current is LoginActivity }
        d.current!!.findViewById<EditText>(R.id.mail_edit_text).setText(email)
        d.current!!.findViewById<EditText>(R.id.password_edit_text).setText("secret1")
        d.current!!.findViewById<View>(R.id.login_button).performClick()
        waitFor(20_000) { d.current is MainActivity && "Travel" in d.texts() }
        val main = d.current!!
        d.click("Food")
        waitFor { d.current is HashtagDetailedActivity && "Food 1" in d.texts() }
        val list = d.current!!.findViewById<RecyclerView>(R.id.hashtag_detailed_recycler_view)
        (heart(list, 0).parent as View).performClick()
        waitFor { liked(heart(list, 0)) }
        d.current!!.finish()
        waitFor { d.current === main }
        d.click("Favorites")
        val likes = main.findViewById<RecyclerView>(R.id.like_recycler_view)
        waitFor { likes.adapter!!.itemCount == 1 && "Food 1" in d.texts() }
        assertTrue(liked(heart(likes, 0)))
        (heart(likes, 0).parent as View).performClick()
        waitFor { !liked(heart(likes, 0)) }
    }
}
