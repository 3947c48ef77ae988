/*
 * Shows or hides the load-more footer row according to the owning adapter's loadState, which it
 * reads at each bind.
 */
package app.adapter

import android.view.View
import android.view.animation.AnimationUtils
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ItemRefreshLayuotBinding

class LoadingFooterBinder(val parent: BaseLoadMoreAdapter<Any>) : (ItemRefreshLayuotBinding, Int) -> Unit {

    override fun invoke(binding: ItemRefreshLayuotBinding, position: Int) {
        if (this.parent.loadState == 1) {
            val loadingImage = binding.loadingImage
            binding.root.visibility = View.VISIBLE
            loadingImage.visibility = View.VISIBLE
            // A fresh rotation animation is loaded and started every time this row is bound.
            loadingImage.startAnimation(AnimationUtils.loadAnimation(this.parent.context, R.anim.loading_rotate_anim))
            binding.loadingDescText.setText(this.parent.context.getString(R.string.loading))
            return
        }
        // Hidden footers also have their animation cancelled, so a recycled row stops spinning.
        binding.root.visibility = View.GONE
        binding.loadingImage.getAnimation()?.cancel()
    }
}
