/*
 * Hosts a search field above a result list. Key presses on the field go to a SearchKeyListener
 * that is given this layout. A search runs in one of two ways. In like mode it goes to the
 * like-requests repository for the current account; otherwise fetchHashtags runs on an IO
 * coroutine. Both paths report back through helpers that receive this layout. The public fields
 * isIdle, currentQuery and lastQuery are the state those helpers share with the layout.
 * showResults moves the view between its empty, loading and results-or-tip states and fills the
 * adapter.
 */
package com.talsato.getinsfollow.hashtag.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import account.AccountHolder
import app.adapter.HashtagsAdapter
import app.hashtag.dao.HashGroup
import app.hashtag.like.LikeHashGroup
import app.refresh.HashtagManager
import app.ui.HashtagsListener
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ViewCaptionSearchLayoutBinding
import hashtag.dialog.HashtagCopyDialog
import hashtag.search.SearchKeyListener
import hashtag.search.SearchResultsCallback
import hashtag.search.fetchHashtags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scope.AppScopes
import services.RepositoryLocator

/**
 * The search bar and its result list. ENTER searches the hashtag database (in like mode, the
 * liked groups of the account); a result row opens the copy dialog.
 */
class SearchLayout(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), HashtagsListener, HashtagManager.OnLikeHashtagListener {

    /**
     * onClose fires from the back image, and onSearchResult fires on a row click just before the
     * copy dialog opens; this class only passes non-null groups.
     */
    interface OnSearchHashGroupListener {
        fun onClose()
        fun onSearchResult(group: HashGroup?)
    }

    /**
     * Inflated with attachToRoot true, so the binding's views become children of this LinearLayout
     * itself.
     */
    private val binding = ViewCaptionSearchLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * The adapter gets this layout as its HashtagsListener, so row, like and copy clicks come back
     * to the overrides below.
     */
    private val adapter = HashtagsAdapter(context, this)
    private var listener: OnSearchHashGroupListener? = null
    /**
     * Chooses which path search() takes; it stays false until setLike changes it.
     */
    private var isLike = false

    /**
     * False while a search runs; ENTER is ignored then.
     */
    var isIdle = true
    /**
     * The delete button resets this to empty along with the field text.
     */
    var currentQuery = ""
    var secondaryQuery = ""
    /**
     * The query of the search that ran last; a differing currentQuery is searched when it ends.
     */
    var lastQuery = ""
    /**
     * The category the search is limited to; -1 searches all categories.
     */
    var searchCategoryId: Long = -1
    /**
     * Reads currentQuery when it runs, not when it is created, so it always searches the latest
     * text.
     */
    val searchRunnable = Runnable { search(currentQuery) }
    val searchDelay = 300L

    init {
        orientation = VERTICAL
        binding.searchResultRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.searchResultRecyclerView.adapter = adapter
        binding.searchLayout.searchEdit.setOnKeyListener(SearchKeyListener(binding.searchLayout, this))
        binding.searchLayout.blackImage.setOnClickListener { listener?.onClose() }
        binding.searchLayout.deleteImage.setOnClickListener {
            binding.searchLayout.searchEdit.setText("")
            currentQuery = ""
            // Results are cleared only when no search is running; during a search the list is left
            // for that search's results.
            if (isIdle) clearSearch(this)
        }
        // Starts in state 0, with loading, results and tip all hidden and the adapter empty.
        showResults(null, 0)
    }

    fun setOnSearchHashGroupListener(listener: OnSearchHashGroupListener?) {
        this.listener = listener
    }

    fun setLike(like: Boolean) {
        isLike = like
    }

    /**
     * The Int is widened to Long, so -1 stays -1 and still means all categories.
     */
    fun setCategoryId(categoryId: Int) {
        searchCategoryId = categoryId.toLong()
    }

    fun onSearchStarted() {
        showResults(null, 1)
    }

    fun search(query: String) {
        // Nothing in this class sets isIdle back to true; that has to happen in whatever receives
        // the results.
        isIdle = false
        lastQuery = query
        if (isLike) {
            RepositoryLocator.getLikeRequests().searchHashtags(AccountHolder.getInstance().getUserId(), query, true, SearchResultsCallback(this))
        } else {
            // In non-like mode the search runs in a coroutine on Dispatchers.IO, off the main
            // thread.
            AppScopes.scope().launch(Dispatchers.IO) { fetchHashtags(query, this@SearchLayout) }
        }
    }

    /**
     * [state] 0: nothing searched, 1: searching, 2: the results, or a tip when there are none.
     */
    fun showResults(list: List<HashGroup>?, state: Int) {
        // With state 2 and an empty list, loading and results are hidden and the tip shows. With
        // state 2 and three groups, the results show and the tip is hidden. State 0 hides all
        // three.
        binding.loadingLayout.visibility = if (state == 1) VISIBLE else GONE
        if (state == 1) {
            // The rotation is restarted on every call with state 1; any other state stops it.
            binding.loadingImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_rotate_anim))
        } else {
            binding.loadingImage.clearAnimation()
        }
        binding.searchResultLayout.visibility = if (state == 2 && !list.isNullOrEmpty()) VISIBLE else GONE
        binding.tipDescText.visibility = if (state == 2 && list.isNullOrEmpty()) VISIBLE else GONE
        // A null list is passed on as empty, so the adapter never receives null.
        adapter.setItems(list ?: emptyList())
    }

    override fun onLikeClick(like: Boolean, hashTagGroup: HashGroup) {
        HashtagManager.instance.favoriteHashGroup(hashTagGroup, like)
    }

    override fun onItemClick(hashTagGroup: HashGroup) {
        listener?.onSearchResult(hashTagGroup)
        HashtagCopyDialog(context, hashTagGroup).show()
    }

    override fun onCopyClick(hashTagGroup: HashGroup) {
        HashtagManager.instance.clipboard(context, hashTagGroup)
    }

    override fun onHashtagCountsChanged(hashtagMap: HashMap<Int, Int>) {
        // The whole like-state map is replaced and every row is redrawn, since any visible row may
        // be affected.
        adapter.likeStates = hashtagMap
        adapter.notifyDataSetChanged()
    }

    /**
     * Changes to the like list are ignored by this view.
     */
    override fun onLikeListChanged(list: List<LikeHashGroup>) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration follows attachment; the matching unregister in onDetachedFromWindow keeps a
        // detached layout out of HashtagManager's listeners.
        HashtagManager.instance.registerOnLikeHashtagListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        HashtagManager.instance.unregisterOnLikeHashtagListener(this)
    }

    companion object {
        /**
         * Drops the results and the last query.
         */
        fun clearSearch(layout: SearchLayout) {
            // lastQuery is reset as well as the list, so no earlier query is remembered after
            // clearing.
            layout.lastQuery = ""
            layout.showResults(null, 0)
        }
    }
}
