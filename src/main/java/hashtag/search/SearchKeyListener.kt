/*
 * Schedules a delayed hashtag search when Enter is pressed in the search field, but only while the
 * layout is idle.
 */
package hashtag.search

import android.view.KeyEvent
import android.view.View
import com.talsato.getinsfollow.databinding.ViewSearchLayoutBinding
import com.talsato.getinsfollow.hashtag.view.SearchLayout

internal class SearchKeyListener(
    private val binding: ViewSearchLayoutBinding,
    private val layout: SearchLayout
) : View.OnKeyListener {

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Enter key-down returns true even when the search is skipped, so the key is consumed;
        // every other event returns false.
        return if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            val query: String = binding.searchEdit.text
                .toString()
                .trim()
            if (query.isNotEmpty() && layout.isIdle) {
                layout.currentQuery = query
                layout.secondaryQuery = ""
                // The search runs after searchDelay through the layout's handler, and
                // secondaryQuery is cleared before it is scheduled.
                layout.handler.postDelayed(layout.searchRunnable, layout.searchDelay)
                layout.onSearchStarted()
            }
            true
        } else {
            false
        }
    }
}
