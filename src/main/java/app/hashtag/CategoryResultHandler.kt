/*
 * Reacts to a throttled category refresh: result 0 reloads categories, any other stops the
 * spinner, and nothing runs while the owner's state is unsafe.
 */
package app.hashtag

class CategoryResultHandler(private val owner:HashtagsCategoryFragment) : (Int) -> Unit {
    override fun invoke(result: Int) {
        if (!owner.isStateUnsafe()){
            if (result == 0){
                owner.presenter.loadCategories()
            }else{
                owner.mViewContainer.swipeRefreshLayout.isRefreshing = false
            }
        }
    }
}
