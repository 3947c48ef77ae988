/*
 * Shows liked hashtag groups in a list and handles taps on them. The fragment registers with the
 * shared HashtagManager when its view is built and unregisters when the view is destroyed. In
 * between, the manager pushes list and count changes into onLikeListChanged and
 * onHashtagCountsChanged. Like, copy and item taps come from SearchHashtagsAdapter and go to the
 * like requests, the clipboard or a copy dialog.
 */
package app.hashtag

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.FragmentHashtagsLikeLayoutBinding
import com.talsato.getinsfollow.hashtag.presenter.HashtagsLikePresenter

import app.adapter.SearchHashtagsAdapter
import app.hashtag.like.LikeHashGroup
import app.presenter.async.PresenterView
import app.refresh.CopySuccessToast
import app.refresh.CopyHashGroupAction
import app.refresh.FavoriteSuccessHandler
import app.refresh.HashtagManager
import app.refresh.LikeResultHandler
import app.ui.PresenterHeaderFragment

import hashtag.dialog.HashtagCopyDialog

import scope.AppScopes

import services.RepositoryLocator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.math.abs

class LikeHashtagsFragment : PresenterHeaderFragment<FragmentHashtagsLikeLayoutBinding, HashtagsLikePresenter>(),
    PresenterView,HashtagManager.OnLikeHashtagListener, SearchHashtagsAdapter.SearchListener {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    private val binding: FragmentHashtagsLikeLayoutBinding
        get() = mViewContainer

    var likeAdapter: SearchHashtagsAdapter? = null
    var viewHasCreated = false
    private var hashtagCopyDialog: HashtagCopyDialog? = null
    /**
     * Starts true, so list updates are applied; a false value skips the next one.
     */
    var ignoreNextChange = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)
        // Setup and listener registration run only when the base class returned a view; on null
        // nothing is wired and viewHasCreated stays false.
        if (contentView != null) {
            likeAdapter = SearchHashtagsAdapter(requireContext(), this)
            binding.likeRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            binding.likeRecyclerView.adapter = likeAdapter
            presenter.activateLikeTab()
            // The reload result is not handled here; it comes back through onLikeListChanged,
            // which clears the refreshing state.
            binding.refreshLayout.setOnRefreshListener {
                HashtagManager.instance.loadLikeList(1)
            }
            val hashtagManager = HashtagManager.getInstance()
            hashtagManager.registerOnLikeHashtagListener(this)
            viewHasCreated = true
        }

        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        HashtagManager.getInstance().unregisterOnLikeHashtagListener(this)
    }

    override fun onLikeListChanged(list: List<LikeHashGroup>) {
        runSafely {
            // This is cleared before the skip check, so the spinner stops even when this update is
            // ignored.
            binding.refreshLayout.isRefreshing = false
            if (!ignoreNextChange) {
                // Resetting to true means a false value skips only one update, not every later
                // one.
                ignoreNextChange = true
                return@runSafely
            }
            if (list.isNotEmpty()) {
                binding.noLikeTipLayout.visibility = View.GONE
                binding.refreshLayout.visibility = View.VISIBLE
                likeAdapter?.setItems(list)
            } else {
                binding.noLikeTipLayout.visibility = View.VISIBLE
                binding.refreshLayout.visibility = View.GONE
                binding.noLikeTipLayout.setIcon(R.mipmap.icon_hashtags_holder)
                binding.noLikeTipLayout.setMessage(R.string.no_like_hashtag_title)
                mViewContainer.noLikeTipLayout.viewBinding.tipDescText.setText(R.string.no_like_hashtag_desc)
                binding.noLikeTipLayout.mode = 1
                binding.noLikeTipLayout.showLoadingOrContent()
            }
        }
    }

    override fun onLikeClick(like: Boolean, hashTagGroup: LikeHashGroup) {
        val hashtagManager = HashtagManager.getInstance()
        // Adding and removing use different result handlers, and both get the manager, the group
        // and the like flag.
        if (like) {
            RepositoryLocator.getLikeRequests().addGroup(hashTagGroup, true,
                cb = FavoriteSuccessHandler(hashtagManager, hashTagGroup, like)
            )
        } else {
            RepositoryLocator.getLikeRequests().removeGroup(hashTagGroup, true,
                cb = LikeResultHandler(hashtagManager, hashTagGroup, like)
            )
        }
    }

    override fun onCopyClick(hashTagGroup: LikeHashGroup) {
        val context = requireContext()
        val hashtagManager = HashtagManager.getInstance()
        // Type 2 groups are not copied here; the manager's buy dialog is shown instead, with a
        // CopyHashGroupAction to run.
        if(hashTagGroup.type == 2) {
            hashtagManager.showBuyHashtagDialog(context, HashtagManager.toHashGroup(hashTagGroup),
                CopyHashGroupAction(context,hashTagGroup))
            return
        }
        val text = HashtagManager.joinLikeHashtags(hashTagGroup.hashtagList)
        // If the clipboard call throws, the failure is swallowed and CopySuccessToast does not
        // run.
        try {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("text", text)
            cm.setPrimaryClip(clipData)
            AppScopes.scope().launch(Dispatchers.Main) {
                CopySuccessToast(context).run()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Time of the last accepted item click in ms; the initial -1 fails the > 0 test, so the first
     * click always passes.
     */
    private var lastClickItemTs = -1L
    override fun onItemClick(hashTagGroup: LikeHashGroup) {
        // A click within 500 ms of the last accepted one is dropped, and abs also catches negative
        // gaps. For example, a click accepted at 10000 followed by one at 10300 gives 300, so the
        // second returns without moving the timestamp; a click at 10600 gives 600 and opens the
        // dialog.
        val duration = System.currentTimeMillis() - lastClickItemTs
        if (lastClickItemTs > 0 && abs(duration) < 500) {
            return
        }
        lastClickItemTs = System.currentTimeMillis()
        // Any earlier dialog is dismissed first, so this fragment keeps at most one copy dialog
        // open.
        hashtagCopyDialog?.let {
            it.dismiss()
            hashtagCopyDialog = null
        }
        hashtagCopyDialog = HashtagCopyDialog(requireContext(), HashtagManager.toHashGroup(hashTagGroup))
        hashtagCopyDialog?.show()
    }

    override fun onHashtagCountsChanged(likeMap: HashMap<Int, Int>) {
        runSafely {
            // Runs inside runSafely like the list update, and the map goes to the adapter
            // unchanged.
            likeAdapter?.updateLikeNumbers(likeMap)
        }
    }
}
