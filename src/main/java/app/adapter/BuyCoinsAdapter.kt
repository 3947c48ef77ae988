/*
 * Shows purchasable products as rows with a quantity and a price, and hands a tapped row's product
 * to the listener given at construction. Each bind reads the product at the bound position from
 * items, fills both texts, and attaches a BuyCoinsClickListener that carries that product.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.Product
import app.list.BindingViewHolder
import app.list.ListAdapter
import com.talsato.getinsfollow.databinding.ItemBuyCoinsLayoutBinding

class BuyCoinsAdapter(context: Context, val listener: BuyCoinsListener) :
    ListAdapter<Product>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BindingViewHolder(
            ItemBuyCoinsLayoutBinding.inflate(inflater, parent, false)
        ) { binding: ItemBuyCoinsLayoutBinding, position: Int ->
            val product = items[position]
            binding.coinsNumText.text = "X " + product.purchaseQuantity
            // A non-empty extraInfo is shown as the price unchanged; only when it is empty is the
            // price built, so priceDecimal 1.99 becomes "$ 1.99".
            var price = product.extraInfo
            if (price.isEmpty()) {
                price = "$ " + product.priceDecimal
            }
            binding.priceText.text = price
            binding.root.setOnClickListener(BuyCoinsClickListener(this, product))
        }
    }

    interface BuyCoinsListener {
        fun onCoinsClick(product: Product)
    }
}
