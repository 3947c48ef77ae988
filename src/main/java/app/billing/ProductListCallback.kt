/*
 * Receives a server product list and a fallback list, clears cached prices, and either hands both
 * straight to ProductListManager.refreshProducts or first looks up Play prices for the qualifying
 * products. SkuDetailsCallbackWrapper fills skuPrices from the query answer and then triggers the
 * same refresh, so prices are cached before the refresh reads them.
 */
package app.billing

import app.data.Product
import com.android.billingclient.api.SkuDetails

internal object ProductListCallback : Function2<List<Product>, List<Product>, Unit> {
    override fun invoke(productList: List<Product>, defaultList: List<Product>) {
        ProductListManager.skuPrices.clear()
        // An empty server list needs no price query; refreshProducts then uses defaultList.
        if (productList.isEmpty()) {
            ProductListManager.refreshProducts(ProductListManager, productList, defaultList)
        } else {
            val gpProductIds = ArrayList<String>()
            val gpProducts = ArrayList<Product>()
            for (product in productList) {
                // Only products of paymentType 2 with a non-empty Play id are priced; if none
                // qualify, no query is made.
                if (product.paymentType == 2 && product.gpProductId.length > 0) {
                    gpProducts.add(product)
                }
            }
            for (product in gpProducts) {
                gpProductIds.add(product.gpProductId)
            }
            if (gpProductIds.isEmpty()) {
                ProductListManager.refreshProducts(ProductListManager, productList, defaultList)
            } else {
                PurchaseApiManager.instance.querySkuDetails("inapp", gpProductIds, SkuDetailsCallbackWrapper(productList, defaultList))
            }
        }
    }

    class SkuDetailsCallbackWrapper(val productList: List<Product>, val defaultList: List<Product>) : Function2<Int, List<SkuDetails>, Unit> {
        override fun invoke(responseCode: Int, skuDetails: List<SkuDetails>) {
            // On a failed query the refresh still runs, and with no prices cached every extraInfo
            // becomes an empty string.
            if (responseCode == 0) {
                skuDetails.forEach { skuDetail ->
                    val itemId = skuDetail.sku
                    val price = skuDetail.price
                    ProductListManager.skuPrices[itemId] = price
                }
            }
            ProductListManager.refreshProducts(ProductListManager, productList, defaultList)
        }
    }
}
