/*
 * Opens BuyCoinsActivity on click, starting it from the MoreFragment passed to the listener.
 */
package app.hashtag

import android.content.Intent
import android.view.View

import com.talsato.getinsfollow.hashtag.activity.BuyCoinsActivity

internal class BuyCoinsClickListener(private val fragment: MoreFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.startActivity(Intent(fragment.requireContext(), BuyCoinsActivity::class.java))
    }
}
