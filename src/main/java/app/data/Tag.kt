/*
 * Carries a tag's type and content; writeToParcel writes the int then the string, and the Parcel
 * constructor, used by TagCreator, reads them back in that order.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable

data class Tag(var type: Int, var content: String) : Parcelable {
  constructor(parcel: Parcel) : this(
    parcel.readInt(),
    parcel.readString()!!
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(type)
    parcel.writeString(content)
  }

  override fun describeContents(): Int {
    return 0
  }

  class TagCreator : Parcelable.Creator<Tag> {
    override fun createFromParcel(parcel: Parcel): Tag = Tag(parcel)

    override fun newArray(size: Int): Array<Tag?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR = TagCreator()
  }
}
