/*
 * Reacts to a throttled pull-to-refresh on the detailed list: 0 reloads the first page, any other
 * result stops the spinner, unless the owner is unsafe.
 */
package app.hashtag

class RefreshResultHandler(private val owner: HashtagDetailedFragment) : (Int) -> Unit {
    override fun invoke(result: Int) {
        if (!owner.isStateUnsafe()) {
            if (result == 0) {
                owner.presenter.loadHashtags(
                    owner.categoryId,
                    isLoadingMore = false,
                    isRefresh = true
                )
            } else {
                owner.mViewContainer.swipeRefreshLayout.isRefreshing = false
            }
        }
    }
}
