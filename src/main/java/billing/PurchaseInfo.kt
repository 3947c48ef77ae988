package billing

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.android.billingclient.api.Purchase

/**
 * Row of purchase_info: purchaseTime holds our product id and autoRenewing the acknowledged flag.
 */
@Entity(tableName = "purchase_info")
class PurchaseInfo(
        @PrimaryKey var orderId: String,
        var originalJson: String,
        var signature: String,
        @ColumnInfo(name = "productId") var purchaseTime: Long,
        @ColumnInfo(name = "acknowledged") var autoRenewing: Boolean
) {
    /**
     * Built once at construction, so later changes to originalJson or signature don't reach it.
     */
    @Ignore
    val purchase: Purchase = Purchase(originalJson,signature)

}
