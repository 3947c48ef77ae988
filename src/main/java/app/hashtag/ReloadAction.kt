package app.hashtag

/**
 * Retry action for the detailed list prompt, reloading the owner's category from its first page.
 */
class ReloadAction(private val owner: HashtagDetailedFragment) : (() -> Unit) {
    override fun invoke() {
        owner.presenter.loadHashtags(
            owner.categoryId,
            isLoadingMore = false,
            isRefresh = true
        )
    }
}
