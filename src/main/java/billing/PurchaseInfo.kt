package billing

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.android.billingclient.api.Purchase

/**
 * Row of purchase_info, kept under our product id until the server has the purchase. Rows with
 * acknowledged set only wait for that report; the others still need acknowledging.
 */
@Entity(tableName = "purchase_info")
class PurchaseInfo(
        @PrimaryKey var orderId: String,
        var originalJson: String,
        var signature: String,
        @ColumnInfo(name = "productId") var productId: Long,
        @ColumnInfo(name = "acknowledged") var acknowledged: Boolean
) {
    /**
     * Built once at construction, so later changes to originalJson or signature don't reach it.
     */
    @Ignore
    val purchase: Purchase = Purchase(originalJson,signature)

}
