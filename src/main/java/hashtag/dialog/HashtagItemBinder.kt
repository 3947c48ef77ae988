/*
 * Binds one row. The row counts as checked when its tagId is absent from excludedIds, and it shows
 * the tag with a "#" prefix and its formatted post count.
 */
package hashtag.dialog

import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ItemDialogHashtagLayoutBinding
import app.refresh.HashtagManager

class HashtagItemBinder(private val adapter: HashtagAdapter) : Function2<ItemDialogHashtagLayoutBinding, Int, Unit> {
    override fun invoke(binding: ItemDialogHashtagLayoutBinding, position: Int) {
        val item = adapter.items[position]
        val checked = adapter.excludedIds[item.tagId] == null
        binding.selectImage.setImageResource(if (checked) R.mipmap.bht_check_box_selected else R.mipmap.bht_check_box_normal)
        binding.hashtagText.text = "#${item.hashtag}"
        binding.postText.text = adapter.context.getString(R.string.posts).format(HashtagManager.toString(item.postCount))
        // The listener keeps the checked state from bind time. The rebind after each click gives
        // the next click the updated state.
        binding.root.setOnClickListener(HashtagItemClickListener(checked, adapter, item))
    }
}
