package purchasedao

import billing.PurchaseInfo

/**
 * Room DAO of purchase_info. insert replaces the row with the same orderId.
 */
abstract class PurchaseDao {
    abstract fun insert(purchaseInfo: PurchaseInfo)

    abstract fun delete(purchaseInfo: PurchaseInfo)

    /**
     * acknowledged is stored as 1 or 0.
     */
    abstract fun findByAcknowledged(acknowledged: Boolean): List<PurchaseInfo>
}
