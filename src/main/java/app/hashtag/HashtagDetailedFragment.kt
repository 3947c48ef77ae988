/*
 * Shows the hashtag groups of one category in a paged list, with pull-to-refresh, a copy dialog
 * and live like counts. onCreateView reads the category id, wires the adapter and the scroll and
 * refresh listeners, asks the presenter for the first page and registers for like updates;
 * onDestroyView undoes the registration and drops any open dialog. The presenter answers through
 * showHashtags, which replaces the items on refresh, appends them on load more, or shows a retry
 * prompt or a toast when nothing usable came back. Throttled refresh outcomes arrive in
 * RefreshResultHandler, which reads categoryId and presenter from this fragment.
 */
package app.hashtag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.FragmentHashtagDetailedLayoutBinding
import com.talsato.getinsfollow.hashtag.presenter.HashtagDetailedPresenter
import app.ui.HashtagsListener
import app.ui.PresenterHeaderFragment
import app.refresh.HashtagManager
import app.refresh.RefreshManager
import app.adapter.HashtagsAdapter
import view.HashtagDetailedView
import app.hashtag.like.LikeHashGroup
import app.hashtag.dao.HashGroup
import hashtag.dialog.HashtagCopyDialog
import kotlin.math.abs

/**
 * 详细Fragment
 */
class HashtagDetailedFragment : PresenterHeaderFragment<FragmentHashtagDetailedLayoutBinding, HashtagDetailedPresenter>(),
    HashtagDetailedView, HashtagsListener, HashtagManager.OnLikeHashtagListener {
    /**
     * Null until onCreateView creates it; every use goes through ?. so calls made before then do
     * nothing.
     */
    var adapter: HashtagsAdapter? = null
    /**
     * Stays -1 when the "hash_category_id" argument is absent or the arguments bundle is null.
     */
    var categoryId = -1
    /**
     * -1 means no click yet, which the lastClickTime > 0 test in onItemClick treats as not
     * debounced.
     */
    var lastClickTime: Long = -1L
    /**
     * Holds at most one open copy dialog; it is dismissed before a new one opens and when the view
     * is destroyed.
     */
    var groupDialog: HashtagCopyDialog? = null


    companion object {
        @JvmField
        val defaultIndex = 0
    }

    override fun onLikeClick(like: Boolean, hashTagGroup: HashGroup) {
        HashtagManager.getInstance().favoriteHashGroup(hashTagGroup, like)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val superView = super.onCreateView(inflater, container, savedInstanceState)
        if (superView != null) {
            this.categoryId = arguments?.getInt("hash_category_id", -1) ?: -1
            adapter = HashtagsAdapter(requireContext(), this)

            // 添加滑动监听
            mViewContainer.hashtagDetailedRecyclerView.addOnScrollListener(HashtagDetailedScrollListener(this))
            mViewContainer.swipeRefreshLayout.setOnRefreshListener {
                // The throttle key carries the category id, so each category gets its own key.
                RefreshManager.instance.throttle("hashtag_detailed_$categoryId", RefreshResultHandler(this))
            }
            mViewContainer.hashtagDetailedRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            mViewContainer.hashtagDetailedRecyclerView.adapter = adapter


            // The first page is requested as a refresh so that showHashtags replaces the items and
            // shows the retry prompt if it fails or comes back empty.
            presenter.loadHashtags(this.categoryId, isLoadingMore = false, isRefresh = true)

            // 注册点赞状态监听器
            HashtagManager.getInstance().registerOnLikeHashtagListener(this)
        }
        return superView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onCreateView so like updates stop reaching this fragment
        // once its view is gone.
        HashtagManager.getInstance().unregisterOnLikeHashtagListener(this)
        groupDialog?.dismiss()
        groupDialog = null
    }

    override fun onItemClick(hashTagGroup: HashGroup) {
        // Debounce: a click at 1000 ms followed by one at 1300 ms gives abs(300) < 500, so the
        // second is ignored; one at 1600 ms opens a dialog; abs also covers a clock that moves
        // backwards.
        if (lastClickTime > 0L && abs(System.currentTimeMillis() - lastClickTime) < 500L) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        groupDialog?.dismiss()
        groupDialog = null
        groupDialog = HashtagCopyDialog(requireContext(), hashTagGroup).apply { show() }
    }

    override fun onCopyClick(hashTagGroup: HashGroup) {
        HashtagManager.instance.clipboard(requireContext(), hashTagGroup)
    }

    override fun onLikeListChanged(list: List<LikeHashGroup>) {

    }

    /**
     * The whole like map is swapped in and every row is redrawn, not only the changed ones.
     */
    override fun onHashtagCountsChanged(likeMap: HashMap<Int, Int>) {
        runSafely {
            adapter?.let {
                it.likeStates = likeMap
                it.notifyDataSetChanged()
            }
        }
    }

    /**
     * 处理带分页的话题加载结果
     */
    override fun showHashtags(success: Boolean, list: List<HashGroup>, isRefresh: Boolean, noMoreData: Boolean) {
        runSafely {
            mViewContainer.swipeRefreshLayout.isRefreshing = false
            mViewContainer.promptLayout.stopRefreshing()
            // Given success, a non-empty page always shows content, while an empty page shows
            // content only when loading more. An empty or failed refresh falls to the prompt
            // branch, and a failed load-more ends in the toast branch.
            if (success && (list.isNotEmpty() || (list.isEmpty() || noMoreData) && !isRefresh)) {
                mViewContainer.swipeRefreshLayout.visibility = View.VISIBLE
                mViewContainer.promptLayout.visibility = View.GONE

                // An empty load-more page leaves the items untouched and only marks the footer as
                // finished.
                if (list.isEmpty()) {
                    mViewContainer.hashtagDetailedRecyclerView.overScrollMode = View.OVER_SCROLL_ALWAYS
                    // State 3 is used wherever no more data follows, and state 2 wherever more may
                    // follow, as the comments below say.
                    adapter?.updateLoadState(3)
                } else {
                    if (noMoreData) {
                        // 已加载全部数据
                        mViewContainer.hashtagDetailedRecyclerView.overScrollMode = View.OVER_SCROLL_ALWAYS
                        adapter?.updateLoadState(3)
                    } else {
                        // 还有更多数据可加载
                        adapter?.updateLoadState(2)
                    }

                    if (isRefresh) {
                        // 下拉刷新 - 替换所有数据
                        adapter?.setItems(list)
                    } else {
                        // 加载更多 - 追加数据
                        adapter?.let { adap ->
                            adap.items.addAll(list)
                            // After appending, every row is redrawn rather than only the new
                            // range.
                            adap.notifyDataSetChanged()
                        }
                    }
                }
            } else if (isRefresh) {
                mViewContainer.swipeRefreshLayout.visibility = View.GONE
                mViewContainer.promptLayout.apply {
                    visibility = View.VISIBLE
                    setMessage(R.string.no_content_tip)
                    // Retry reloads the same category from its first page as a refresh.
                    onRetryListener = ReloadAction(this@HashtagDetailedFragment)
                    mode = 1
                    showLoadingOrContent()
                    setIcon(R.mipmap.window_taskfailed_wrong_icon)
                }
            } else {
                mViewContainer.swipeRefreshLayout.visibility = View.VISIBLE
                mViewContainer.promptLayout.visibility = View.GONE
                // A failed load-more keeps the loaded items visible and puts the footer back to
                // state 2, the same state used when more pages remain.
                adapter?.updateLoadState(2)
                context?.let { ctx ->
                    Toast.makeText(ctx, R.string.loading_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
