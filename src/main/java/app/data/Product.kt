/*
 * Holds one purchasable product's prices, sale window, locales, gift map and display flags, and
 * flattens it into an Android Parcel. writeToParcel writes the fields in a fixed order and
 * ProductCreator reads them back in exactly that order, so the two methods must change together.
 * extraInfo is not a constructor argument, so it travels through the parcel between gives and tag
 * and is set on the rebuilt object afterwards.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable

class Product(
  var productId: Long,
  var gpProductId: String,
  var productType: Int,
  var cycleType: Int,
  var paymentType: Int,
  var originalPrice: Long,
  var originalPriceDecimal: Double,
  var price: Long,
  var priceDecimal: Double,
  var promoteSale: Int,
  var purchaseQuantity: Long,
  var startTime: Long,
  var endTime: Long,
  val productLocales: List<String>,
  var localeReversed: Boolean,
  var gives: Map<Long, Long>,
  var tag: Tag?, //标志信息
  var countDownTime: Long,
  var isShowHotTag: Boolean,//列表页热门标示
  var isSelected: Boolean, //列表是否默认选中
  var equivalent: EquivalentInfo?,
  var requirePostCount: Int,
  var regionId: Int,
  var isVipProduct: Boolean,
  var isVestUse: Boolean,
  var id: Long
) : Parcelable {
  /**
   * Kept outside the constructor, so the database row mapping in ProductDaoImpl never sets it and
   * products read from storage keep this empty default; only the parcel round trip carries it.
   */
  var extraInfo: String = ""

  /**
   * Each write here has a matching read at the same position in createFromParcel; adding, removing
   * or reordering a line on one side only shifts every later read onto the wrong bytes.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeLong(productId)
    parcel.writeString(gpProductId)
    parcel.writeInt(productType)
    parcel.writeInt(cycleType)
    parcel.writeInt(paymentType)
    parcel.writeLong(originalPrice)
    parcel.writeDouble(originalPriceDecimal)
    parcel.writeLong(price)
    parcel.writeDouble(priceDecimal)
    parcel.writeInt(promoteSale)
    parcel.writeLong(purchaseQuantity)
    parcel.writeLong(startTime)
    parcel.writeLong(endTime)
    parcel.writeStringList(productLocales)
    // Booleans go out as one byte, 1 or 0, and are read back as true for any nonzero byte.
    parcel.writeByte(if (localeReversed) 1.toByte() else 0.toByte())
    parcel.writeMap(gives)
    parcel.writeString(extraInfo)
    // A null tag or equivalent is accepted by writeParcelable and comes back as null from
    // readParcelable.
    parcel.writeParcelable(tag, flags)
    parcel.writeLong(countDownTime)
    parcel.writeByte(if (isShowHotTag) 1.toByte() else 0.toByte())
    parcel.writeByte(if (isSelected) 1.toByte() else 0.toByte())
    parcel.writeParcelable(equivalent, flags)
    parcel.writeInt(requirePostCount)
    parcel.writeInt(regionId)
    parcel.writeByte(if (isVipProduct) 1.toByte() else 0.toByte())
    parcel.writeByte(if (isVestUse) 1.toByte() else 0.toByte())
    parcel.writeLong(id)
  }

  override fun describeContents(): Int {
    return 0
  }

  class ProductCreator : Parcelable.Creator<Product> {
    override fun createFromParcel(parcel: Parcel): Product {
      val productId = parcel.readLong()
      val gpProductId = parcel.readString() ?: ""
      val productType = parcel.readInt()
      val cycleType = parcel.readInt()
      val paymentType = parcel.readInt()
      val originalPrice = parcel.readLong()
      val originalPriceDecimal = parcel.readDouble()
      val price = parcel.readLong()
      val priceDecimal = parcel.readDouble()
      val promoteSale = parcel.readInt()
      val purchaseQuantity = parcel.readLong()
      val startTime = parcel.readLong()
      val endTime = parcel.readLong()
      // A missing list falls back to an empty one, as a missing gpProductId falls back to an empty
      // string.
      val productLocales = parcel.createStringArrayList() ?: emptyList<String>()
      val localeReversed = parcel.readByte() != 0.toByte()
      val gives = mutableMapOf<Long, Long>()
      // readMap fills an existing map in place, so gives is created empty first and populated
      // here.
      parcel.readMap(gives, Product::class.java.classLoader)
      // written right after gives in writeToParcel
      val extraInfo = parcel.readString() ?: ""
      val tag = parcel.readParcelable<Tag?>(Tag::class.java.classLoader)
      val countDownTime = parcel.readLong()
      val isShowHotTag = parcel.readByte() != 0.toByte()
      val isSelected = parcel.readByte() != 0.toByte()
      val equivalent = parcel.readParcelable<EquivalentInfo?>(EquivalentInfo::class.java.classLoader)
      val requirePostCount = parcel.readInt()
      val regionId = parcel.readInt()
      val isVipProduct = parcel.readByte() != 0.toByte()
      val isVestUse = parcel.readByte() != 0.toByte()
      val id = parcel.readLong()

      return Product(
        productId, gpProductId, productType, cycleType, paymentType,
        originalPrice, originalPriceDecimal, price, priceDecimal,
        promoteSale, purchaseQuantity, startTime, endTime,
        productLocales, localeReversed, gives,
        tag, countDownTime, isShowHotTag, isSelected, equivalent,
        requirePostCount, regionId, isVipProduct, isVestUse, id
      ).also { it.extraInfo = extraInfo }
    }

    override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
  }

  companion object {
    /**
     * JvmField exposes CREATOR as a static field, which is where the Android Parcelable machinery
     * looks for the creator.
     */
    @JvmField
    val CREATOR = ProductCreator()
  }
}
