/*
 * Lists hashtag categories as rows with an image and a name, and hands a tapped category to the
 * listener given at construction. Each bind loads the category image with Glide and attaches a
 * CategoryClickListener that holds that row's item.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.hashtag.dao.HashCategory
import app.list.BindingViewHolder
import app.list.ListAdapter
import com.bumptech.glide.Glide
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ItemCategoryLayoutBinding

class CategoryAdapter(context: Context, val listener: CategoryListener) :
    ListAdapter<HashCategory>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BindingViewHolder(
            ItemCategoryLayoutBinding.inflate(
                inflater,
                parent,
                false
            )
        ) { binding: ItemCategoryLayoutBinding, position: Int ->
            val item = items[position]
            // An empty imgUrl loads the default resource directly, so Glide is never asked for an
            // empty address. The wait and any load error also show that same default image, so
            // every row gets a picture.
            val url: Any = if (item.imgUrl.isEmpty()) R.mipmap.list_default else item.imgUrl

            Glide.with(context)
                .load(url) // 放在placeholder前面
                .placeholder(R.mipmap.list_default)
                .error(R.mipmap.list_default)
                .into(binding.categoryImage)

            binding.categoryNameText.text = item.name
            binding.root.setOnClickListener(CategoryClickListener(this, item))
        }
    }

    interface CategoryListener {
        fun onCategoryClick(item: HashCategory)
    }
}
