/*
 * Renders hashtag groups in a load-more list, each row showing a title, joined hashtags, a like
 * count, a VIP badge and four tap targets. The like icon comes from likeStates keyed by group id
 * rather than from the item. Rows read that map only when bound, so a change to it shows only
 * after a redraw. Each tap reaches the listener through a small listener class that holds the
 * row's item.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.hashtag.dao.HashGroup
import app.list.BindingViewHolder
import app.refresh.HashtagManager
import app.ui.HashtagsListener
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ItemHashtagsLayoutBinding
import java.util.HashMap

class HashtagsAdapter(context: Context, val listener: HashtagsListener) :
    BaseLoadMoreAdapter<HashGroup>(context) {

    /**
     * An id missing from the map reads as null, which is not 0, so that group is drawn as not
     * liked.
     */
    var likeStates = HashMap<Int, Int>()

    override fun createContentViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<*> {
        return BindingViewHolder(
            ItemHashtagsLayoutBinding.inflate(inflater, parent, false)
        ) { binding: ItemHashtagsLayoutBinding, position: Int ->
            val item = items[position]
            // a stored state of 0 marks the group as liked
            val liked = likeStates[item.id] == 0
            binding.likeImage.setImageResource(
                if (liked)
                    R.mipmap.bth_l_selected
                else
                    R.mipmap.bth_l_normal
            )
            binding.titleText.text = item.groupName
            binding.descText.text = HashtagManager.joinHashtags(item.hashtagList)
            binding.likeNumText.text = HashtagManager.toString(item.favoriteCount)
            // Only type 2 shows the VIP badge; any other type hides it with GONE, so the badge
            // takes no space.
            binding.vipTagImage.visibility = if (item.type != 2) View.GONE else View.VISIBLE
            binding.likeLayout.setOnClickListener(
                HashtagLikeClickListener(
                    this,
                    liked,
                    item
                )
            )
            binding.postImage.setOnClickListener(HashtagPostImageClickListener(this, item))
            binding.contentLayout.setOnClickListener(HashtagContentClickListener(this, item))
            binding.copyImage.setOnClickListener(HashtagCopyClickListener(this, item))
        }
    }
}
