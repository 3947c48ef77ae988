/*
 * Renders hashtag groups found by search with the same row layout as the main hashtag list. It
 * uses LikeHashGroup items in a plain list without load-more. The like icon comes from likeStates
 * keyed by groupId, which updateLikeNumbers swaps in whole before redrawing every row. Taps on the
 * like button, post image, content area and copy icon each go through a small listener class to
 * one of the three SearchListener callbacks, and the post image and content area share
 * onItemClick.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.hashtag.like.LikeHashGroup
import app.list.BindingViewHolder
import app.list.ListAdapter
import app.refresh.HashtagManager
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ItemHashtagsLayoutBinding
import java.util.HashMap

class SearchHashtagsAdapter(context: Context, val listener: SearchListener) :
    ListAdapter<LikeHashGroup>(context) {

    /**
     * Keyed by groupId. Only a stored 0 means liked, so absent ids show as not liked.
     */
    var likeStates = HashMap<Int, Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BindingViewHolder(
            ItemHashtagsLayoutBinding.inflate(inflater, parent,  false)
        ) { binding: ItemHashtagsLayoutBinding, position: Int ->
            val item = items[position]
            // a stored state of 0 marks the group as liked
            val liked = likeStates[item.groupId] == 0
            binding.likeImage.setImageResource(
                if (liked)
                    R.mipmap.bth_l_selected
                else
                    R.mipmap.bth_l_normal
            )
            binding.titleText.text = item.groupName
            binding.descText.text = HashtagManager.joinLikeHashtags(item.hashtagList)
            binding.vipTagImage.visibility = if (item.type != 2) View.GONE else View.VISIBLE
            binding.likeNumText.text = HashtagManager.toString(item.favoriteCount)
            // The listener keeps the liked value shown now and asks for its opposite, so tapping a
            // row drawn from a stored 0 requests unliking.
            binding.likeLayout.setOnClickListener(SearchLikeClickListener(this, liked, item))
            binding.postImage.setOnClickListener(SearchPostImageClickListener(this, item))
            binding.contentLayout.setOnClickListener(
                SearchContentClickListener(
                    this,
                    item
                )
            )
            binding.copyImage.setOnClickListener(SearchCopyClickListener(this, item))
        }
    }

    /**
     * Takes the new like states and redraws the rows.
     */
    fun updateLikeNumbers(map: HashMap<Int, Int>) {
        // The caller's map is kept by reference, so later changes the caller makes to it appear on
        // the next bind.
        likeStates = map
        notifyDataSetChanged()
    }

    interface SearchListener {
        fun onLikeClick(liked: Boolean, item: LikeHashGroup)
        fun onItemClick(item: LikeHashGroup)
        fun onCopyClick(item: LikeHashGroup)
    }
}
