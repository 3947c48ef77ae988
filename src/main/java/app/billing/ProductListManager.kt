/*
 * Holds the shared product catalogue and notifies registered listeners when it changes.
 * refreshProducts replaces products with the server list or the fallback, then rebuilds
 * pendingProducts from the eligible items, copying each one's cached price from skuPrices into
 * extraInfo, so skuPrices must be filled before it runs. Listeners are notified on the main
 * thread, with the set locked during iteration.
 */
package app.billing

import account.ServerLocator
import app.data.Product
import app.threading.MainThread
import com.talsato.getinsfollow.GetinsFollow

object ProductListManager {
    val products: ArrayList<Product> = ArrayList()
    val pendingProducts: ArrayList<Product> = ArrayList()
    val skuPrices: HashMap<String, String> = HashMap()
    val listeners: MutableSet<ProductListManager.Listener> = LinkedHashSet()


    /**
     * Creates the holder before the first catalogue arrives through ProductListCallback.
     */
    fun init() {}

    fun refreshProducts(
        productListManager: ProductListManager,
        productList: List<Product>?, defaultList: List<Product>
    ) {
        productListManager.products.clear()
        pendingProducts.clear()
        if (!productList.isNullOrEmpty()) {
            productListManager.products.addAll(productList)
        } else {
            productListManager.products.addAll(defaultList)
        }
        val server = ServerLocator.server
        val gpEnabled = server.configService.isOnlineGpEnabled
        // The installed-package scan happens only when the server enables Play billing; otherwise
        // hasAndroidMarket stays false and products without a Play id are kept.
        val hasAndroidMarket = gpEnabled && GetinsFollow.getInstance().packageManager.getInstalledPackages(0).any {
            it.packageName == "com.android.vending"
        }
        val items = productListManager.products
        for (product in items) {
            if (product.paymentType != 2 || product.productType != 3 || !product.isVestUse)
                continue
            // With the Play Store installed, only products that have a Play product id are offered
            if (hasAndroidMarket && product.gpProductId.length <= 0) continue

            // A product with no cached price gets an empty string rather than null.
            product.extraInfo = skuPrices.get(product.gpProductId) ?: ""
            pendingProducts.add(product)
        }
        MainThread.runOnMainThread {
            notifyListeners(null)
        }
    }

    fun notifyListeners(targetListener: ProductListManager.Listener?) {
        synchronized(listeners) {
            if (targetListener == null) {
                val it = listeners.iterator()
                while (it.hasNext()) {
                    it.next().onChanged()
                }
            } else if (products.isNotEmpty()) {
                targetListener.onChanged()
            }
        }
    }

    interface Listener {
        fun onChanged()
    }
}
