/*
 * Defines the product table's Room queries; replaceAll clears the table and inserts the new list
 * in one transaction, and an empty list just leaves the table empty.
 */
package app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class ProductDao {
  @Query("SELECT * FROM product")
  abstract fun getAll(): List<Product>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract fun insertAll(list: List<Product>)

  @Query("DELETE FROM product")
  abstract fun deleteAll()

  @Transaction
  open fun replaceAll(list: List<Product>) {
    deleteAll()
    if (list.isNotEmpty()) {
      insertAll(list)
    }
  }
}
