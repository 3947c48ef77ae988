/*
 * Shows hashtag categories in a two-column grid and opens HashtagDetailedActivity for a tapped
 * category, passing it as the "hashtag_category" extra. onCreateView builds the adapter and grid,
 * hooks pull-to-refresh to a throttled RefreshManager call answered by CategoryResultHandler, and
 * asks the presenter for categories. The presenter replies through showCategories, which fills the
 * grid or shows a retry prompt.
 */
package app.hashtag

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.FragmentHashtagsCategoryLayoutBinding
import com.talsato.getinsfollow.hashtag.activity.HashtagDetailedActivity
import com.talsato.getinsfollow.hashtag.presenter.HashtagsCategoryPresenter
import app.ui.PresenterHeaderFragment
import app.adapter.CategoryAdapter
import app.refresh.RefreshManager
import view.HashtagsCategoryView
import app.hashtag.dao.HashCategory

class HashtagsCategoryFragment : PresenterHeaderFragment<FragmentHashtagsCategoryLayoutBinding, HashtagsCategoryPresenter>(), HashtagsCategoryView, CategoryAdapter.CategoryListener {
    var adapter: CategoryAdapter? = null

    companion object {
        @JvmField
        val defaultIndex = 0
    }

    override fun onCategoryClick(category: HashCategory) {
        val intent = Intent(requireContext(), HashtagDetailedActivity::class.java)
        // The category object itself travels in the intent, so HashCategory must be a type that
        // putExtra accepts.
        intent.putExtra("hashtag_category", category)
        startActivity(intent)
    }

    override fun showCategories(success: Boolean, list: List<HashCategory>) {
        // Both spinners are stopped first, whatever the outcome.
        mViewContainer.swipeRefreshLayout.isRefreshing = false
        mViewContainer.promptLayout.stopRefreshing()
        // A successful but empty result gets the same retry prompt as a failure.
        if (success && list.isNotEmpty()) {
            mViewContainer.swipeRefreshLayout.visibility = View.VISIBLE
            mViewContainer.promptLayout.visibility = View.GONE
            adapter?.setItems(list)
        } else {
            //分类加载失败或列表为空
            mViewContainer.swipeRefreshLayout.visibility = View.GONE
            mViewContainer.promptLayout.apply {
                visibility = View.VISIBLE
                mode = 1
                showLoadingOrContent()
                setMessage(R.string.no_content_tip);
                // Retry from the prompt calls the presenter directly, without going through the
                // refresh throttle.
                onRetryListener = {
                    presenter.loadCategories()
                }
                setIcon(R.mipmap.window_taskfailed_wrong_icon)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val superView = super.onCreateView(inflater, container, savedInstanceState)
        if (superView != null) {
            adapter = CategoryAdapter(requireContext(), this)
            mViewContainer.categoryRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
            mViewContainer.categoryRecyclerView.adapter = adapter

            mViewContainer.swipeRefreshLayout.setOnRefreshListener {
                // The fixed key "hashtags_category" is shared by every instance of this fragment.
                RefreshManager.instance.throttle("hashtags_category", CategoryResultHandler(this))
            }

            // The first load also skips the throttle.
            presenter.loadCategories()
        }
        return superView
    }
}
