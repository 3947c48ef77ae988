/*
 * Implements ProductDao against Room's runtime helpers, mapping each Product to a row of the
 * product table and back. Inserts go through one EntityInsertionAdapter whose bind fills 26
 * placeholders in the column order of its INSERT OR REPLACE statement, turning the locale list,
 * the gives map, tag and equivalent into text. getAll resolves each column's index once and then
 * builds one Product per cursor row through the converter objects held as fields. deleteAll reuses
 * a shared prepared statement, and replaceAll wraps the base class's delete-then-insert in an
 * outer transaction so both steps commit or roll back together.
 */
package app.data

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import app.converter.StringListConverter
import app.converter.TagConverter
import app.converter.JsonConverters
import org.json.JSONObject
import equivalentinfo.EquivalentInfoConverter

@Suppress("UNCHECKED_CAST")
class ProductDaoImpl(private val __db: RoomDatabase) : ProductDao() {
  /**
   * Built once in init and reused by every insertAll call; it compiles the INSERT statement and
   * calls bind once per Product.
   */
  private val __insertionAdapterOfProduct: EntityInsertionAdapter<Product>

  private val stringListConverter = StringListConverter(1)

  /**
   * Used only when reading: bind writes gives by building a JSONObject inline, not through this
   * converter.
   */
  private val longMapConverter = JsonConverters(2)

  /**
   * Used only by getAll; bind builds the tag JSON itself with the keys type and content.
   */
  private val tagConverter = TagConverter(1)

  /**
   * Used only by getAll to rebuild equivalent from its stored text.
   */
  private val equivalentInfoConverter = EquivalentInfoConverter()

  private val __preparedStmtOfDeleteAll: SharedSQLiteStatement

  init {
    this.__insertionAdapterOfProduct = object : EntityInsertionAdapter<Product>(__db) {
      public override fun createQuery(): String {
        // The last placeholder is wrapped in nullif, so a Product whose id is 0 stores NULL in the
        // id column instead of 0; every other value is stored as bound.
        return "INSERT OR REPLACE INTO `product` (`product_id`,`gp_product_id`,`product_type`,`cycle_type`,`payment_type`,`original_price`,`original_price_decimal`,`price`,`price_decimal`,`promote_sale`,`purchase_quantity`,`start_time`,`end_time`,`product_locale`,`locale_reversed`,`gives`,`tag`,`count_down_time`,`is_show_hot_tag`,`is_selected`,`equivalent`,`require_post_count`,`region_id`,`is_vip_product`,`is_vest_use`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"
      }

      // Placeholder indexes are 1-based and follow the column list above; extraInfo has no column,
      // so it is not stored.
      public override fun bind(statement: SupportSQLiteStatement, value: Product) {
        statement.bindLong(1, value.productId)
        statement.bindString(2, value.gpProductId)
        statement.bindLong(3, value.productType.toLong())
        statement.bindLong(4, value.cycleType.toLong())
        statement.bindLong(5, value.paymentType.toLong())
        statement.bindLong(6, value.originalPrice)
        statement.bindDouble(7, value.originalPriceDecimal)
        statement.bindLong(8, value.price)
        statement.bindDouble(9, value.priceDecimal)
        statement.bindLong(10, value.promoteSale.toLong())
        statement.bindLong(11, value.purchaseQuantity)
        statement.bindLong(12, value.startTime)
        statement.bindLong(13, value.endTime)
        // The locale list is stored as the converter's text, or as NULL when the converter returns
        // null.
        val jsonStringList: String? = stringListConverter.toJsonString(value.productLocales)
        if (jsonStringList == null) {
          statement.bindNull(14)
        } else {
          statement.bindString(14, jsonStringList)
        }
        statement.bindLong(15, if (value.localeReversed) 1L else 0L)
        // Keys and values are both written as JSON strings, so gives of {5 to 10} becomes
        // {"5":"10"}, and an empty map becomes {}.
        val json: String = JSONObject(value.gives
            .mapKeys { it.key.toString() }
            .mapValues { it.value.toString() }).toString()
        statement.bindString(16, json)
        // A missing tag is stored as an empty string rather than NULL; otherwise as an object such
        // as {"type":2,"content":"hot"}.
        val tag: String? = if (value.tag == null) "" else
          JSONObject().apply {
            put("type", value.tag!!.type)
            put("content", value.tag!!.content)
          }.toString()
        statement.bindString(17, tag)
        statement.bindLong(18, value.countDownTime)
        statement.bindLong(19, if (value.isShowHotTag) 1L else 0L)
        statement.bindLong(20, if (value.isSelected) 1L else 0L)
        // Same rule for equivalent: an empty string when absent, else an object holding its type
        // and quantity.
        val info: String? = if (value.equivalent == null) "" else
          JSONObject().apply {
            put("type", value.equivalent!!.type)
            put("quantity", value.equivalent!!.quantity)
          }.toString()
        statement.bindString(21, info)
        statement.bindLong(22, value.requirePostCount.toLong())
        statement.bindLong(23, value.regionId.toLong())
        statement.bindLong(24, if (value.isVipProduct) 1L else 0L)
        statement.bindLong(25, if (value.isVestUse) 1L else 0L)
        statement.bindLong(26, value.id)
      }
    }
    // A SharedSQLiteStatement hands out one compiled DELETE and must get it back through release
    // after each use.
    this.__preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        return "DELETE FROM product"
      }
    }
  }

  /**
   * Runs the whole batch in its own transaction: setTransactionSuccessful is reached only if every
   * insert succeeds, and endTransaction in finally otherwise rolls all rows back.
   */
  public override fun insertAll(list: List<Product>) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfProduct.insert(list)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun deleteAll() {
    __db.assertNotSuspendingTransaction()
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it is returned even if the delete throws.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfDeleteAll.release(_stmt)
    }
  }

  public override fun getAll(): List<Product> {
    // The query has no arguments, so the RoomSQLiteQuery is acquired with 0 bind slots and
    // released in the finally block together with the cursor.
    val _sql: String = "SELECT * FROM product"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      // Column indexes are looked up by name once, before the loop, and getColumnIndexOrThrow
      // fails at once if the result lacks any of them.
      val _cursorIndexOfProductId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id")
      val _cursorIndexOfGpProductId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "gp_product_id")
      val _cursorIndexOfProductType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "product_type")
      val _cursorIndexOfCycleType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "cycle_type")
      val _cursorIndexOfPaymentType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_type")
      val _cursorIndexOfOriginalPrice: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "original_price")
      val _cursorIndexOfOriginalPriceDecimal: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "original_price_decimal")
      val _cursorIndexOfPrice: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "price")
      val _cursorIndexOfPriceDecimal: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "price_decimal")
      val _cursorIndexOfPromoteSale: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "promote_sale")
      val _cursorIndexOfPurchaseQuantity: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_quantity")
      val _cursorIndexOfStartTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time")
      val _cursorIndexOfEndTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time")
      val _cursorIndexOfProductLocale: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "product_locale")
      val _cursorIndexOfLocaleReversed: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "locale_reversed")
      val _cursorIndexOfGives: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "gives")
      val _cursorIndexOfTag: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tag")
      val _cursorIndexOfCountDownTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "count_down_time")
      val _cursorIndexOfIsShowHotTag: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_hot_tag")
      val _cursorIndexOfIsSelected: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_selected")
      val _cursorIndexOfEquivalent: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "equivalent")
      val _cursorIndexOfRequirePostCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "require_post_count")
      val _cursorIndexOfRegionId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id")
      val _cursorIndexOfIsVipProduct: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vip_product")
      val _cursorIndexOfIsVestUse: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vest_use")
      val _cursorIndexOfId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "id")
      // Presized to the cursor's row count; an empty table returns an empty list.
      val _result: MutableList<Product> = ArrayList<Product>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: Product
        val _tmpProductId: Long = _cursor.getLong(_cursorIndexOfProductId)
        val _tmpGpProductId: String = _cursor.getString(_cursorIndexOfGpProductId)
        val _tmpProductType: Int = _cursor.getInt(_cursorIndexOfProductType)
        val _tmpCycleType: Int = _cursor.getInt(_cursorIndexOfCycleType)
        val _tmpPaymentType: Int = _cursor.getInt(_cursorIndexOfPaymentType)
        val _tmpOriginalPrice: Long = _cursor.getLong(_cursorIndexOfOriginalPrice)
        val _tmpOriginalPriceDecimal: Double = _cursor.getDouble(_cursorIndexOfOriginalPriceDecimal)
        val _tmpPrice: Long = _cursor.getLong(_cursorIndexOfPrice)
        val _tmpPriceDecimal: Double = _cursor.getDouble(_cursorIndexOfPriceDecimal)
        val _tmpPromoteSale: Int = _cursor.getInt(_cursorIndexOfPromoteSale)
        val _tmpPurchaseQuantity: Long = _cursor.getLong(_cursorIndexOfPurchaseQuantity)
        val _tmpStartTime: Long = _cursor.getLong(_cursorIndexOfStartTime)
        val _tmpEndTime: Long = _cursor.getLong(_cursorIndexOfEndTime)
        // product_locale and gives must be non-NULL: the !! on their text throws for a NULL
        // column, and the whole read fails.
        val _tmp: String?
        if (_cursor.isNull(_cursorIndexOfProductLocale)) {
          _tmp = null
        } else {
          _tmp = _cursor.getString(_cursorIndexOfProductLocale)
        }
        val _tmpProductLocales: List<String> = stringListConverter.parseStringList(_tmp!!)
        val _tmpLocaleReversed: Boolean
        // Booleans are stored as 0 or 1; any nonzero value reads as true.
        _tmpLocaleReversed = _cursor.getInt(_cursorIndexOfLocaleReversed) != 0
        val _tmp_1: String?
        if (_cursor.isNull(_cursorIndexOfGives)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfGives)
        }
        val _tmpGives: Map<Long, Long> = longMapConverter.parseLongMap(_tmp_1!!)
        // Unlike the locale and gives columns, tag and equivalent pass their possibly null text
        // straight to the converters, so both NULL and the empty string written by bind are left
        // to the converter to handle.
        val _tmp_2: String?
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTag)
        }
        val _tmpTag: Tag? = tagConverter.parseTag(_tmp_2)
        val _tmpCountDownTime: Long = _cursor.getLong(_cursorIndexOfCountDownTime)
        val _tmpIsShowHotTag: Boolean
        _tmpIsShowHotTag = _cursor.getInt(_cursorIndexOfIsShowHotTag) != 0
        val _tmpIsSelected: Boolean
        _tmpIsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0
        val _tmp_3: String?
        if (_cursor.isNull(_cursorIndexOfEquivalent)) {
          _tmp_3 = null
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfEquivalent)
        }
        val _tmpEquivalent: EquivalentInfo? = equivalentInfoConverter.fromString(_tmp_3)
        val _tmpRequirePostCount: Int = _cursor.getInt(_cursorIndexOfRequirePostCount)
        val _tmpRegionId: Int = _cursor.getInt(_cursorIndexOfRegionId)
        val _tmpIsVipProduct: Boolean
        _tmpIsVipProduct = _cursor.getInt(_cursorIndexOfIsVipProduct) != 0
        val _tmpIsVestUse: Boolean
        _tmpIsVestUse = _cursor.getInt(_cursorIndexOfIsVestUse) != 0
        val _tmpId: Long = _cursor.getLong(_cursorIndexOfId)
        // Arguments follow Product's constructor order exactly; a field added to Product needs a
        // column index and a read here as well as a bind above.
        _item = Product(_tmpProductId,_tmpGpProductId,_tmpProductType,_tmpCycleType,_tmpPaymentType,_tmpOriginalPrice,_tmpOriginalPriceDecimal,_tmpPrice,_tmpPriceDecimal,_tmpPromoteSale,_tmpPurchaseQuantity,_tmpStartTime,_tmpEndTime,_tmpProductLocales,_tmpLocaleReversed,_tmpGives,_tmpTag,_tmpCountDownTime,_tmpIsShowHotTag,_tmpIsSelected,_tmpEquivalent,_tmpRequirePostCount,_tmpRegionId,_tmpIsVipProduct,_tmpIsVestUse,_tmpId)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * The base replaceAll calls deleteAll and insertAll, which each begin and end their own
   * transaction; these nest inside this outer one, so if the insert throws, the delete is rolled
   * back too and the old rows remain.
   */
  public override fun replaceAll(list: List<Product>) {
    __db.beginTransaction()
    try {
      super@ProductDaoImpl.replaceAll(list)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }
}
