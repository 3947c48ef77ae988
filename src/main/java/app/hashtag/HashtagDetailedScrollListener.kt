package app.hashtag

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Load-more: when the last row is shown and more data is available (load state 2), the footer is
 * shown (state 1) and the next page is requested. Posted, because the adapter must not change
 * inside a scroll callback.
 */
class HashtagDetailedScrollListener(private val owner: HashtagDetailedFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val adapter = owner.adapter ?: return
        // Any other layout manager never triggers load-more.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // itemCount > 0 keeps an empty list from matching, because there the last visible position
        // -1 equals itemCount - 1.
        if (adapter.loadState == 2 && adapter.itemCount > 0 &&
            layoutManager.findLastVisibleItemPosition() == adapter.itemCount - 1
        ) {
            recyclerView.post {
                // Checked again because several scroll events can post before the first runs; only
                // the first still sees state 2 and loads.
                if (adapter.loadState == 2) {
                    adapter.updateLoadState(1)
                    owner.presenter.loadHashtags(owner.categoryId, isLoadingMore = true, isRefresh = false)
                }
            }
        }
    }
}
