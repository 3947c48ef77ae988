package app.billing

import app.data.Product
import com.android.billingclient.api.SkuDetails

internal object ProductListCallback : Function2<List<Product>, List<Product>, Unit> {
    override fun invoke(p1: List<Product>, p2: List<Product>) {
        // Old prices are cleared first, so a failed or skipped query leaves every extraInfo empty.
        ProductListManager.skuPrices.clear()
        // An empty server list needs no price query; refreshProducts then uses p2.
        if (p1.isEmpty()) {
            ProductListManager.refreshProducts(ProductListManager, p1, p2)
        } else {
            val list = ArrayList<String>()
            val arrayList = ArrayList<Product>()
            for (product in p1) {
                // Only paymentType 2 products with a Play id are priced. This matches the filter
                // in refreshProducts.
                if (product.paymentType == 2 && product.gpProductId.length > 0) {
                    arrayList.add(product)
                }
            }
            for (product in arrayList) {
                list.add(product.gpProductId)
            }
            if (list.isEmpty()) {
                ProductListManager.refreshProducts(ProductListManager, p1, p2)
            } else {
                PurchaseApiManager.instance.querySkuDetails("inapp", list, SkuDetailsCallbackWrapper(p1, p2))
            }
        }
    }

    class SkuDetailsCallbackWrapper(val p1: List<Product>, val p2: List<Product>) : Function2<Int, List<SkuDetails>, Unit> {
        override fun invoke(responseCode: Int, skuDetails: List<SkuDetails>) {
            // On a failed query the catalogue is still refreshed, just without prices.
            if (responseCode == 0) {
                skuDetails.forEach { skuDetail ->
                    val itemId = skuDetail.sku
                    val price = skuDetail.price
                    ProductListManager.skuPrices[itemId] = price
                }
            }
            ProductListManager.refreshProducts(ProductListManager, p1, p2)
        }
    }
}
