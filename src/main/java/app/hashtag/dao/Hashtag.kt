/*
 * Holds one hashtag with its tag id, text, post count and update date, and makes it parcelable.
 * The fields are written and read in one fixed order, and the creator rebuilds the object by
 * position.
 */
package app.hashtag.dao

import android.os.Parcel
import android.os.Parcelable

class Hashtag(
    val id: Int,
    val tagId: Int,
    val hashtag: String,
    val postCount: Long,
    val updateDate: Long,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is id, tagId, hashtag, postCount, updateDate. The creator depends on exactly this
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(tagId)
        dest.writeString(hashtag)
        dest.writeLong(postCount)
        dest.writeLong(updateDate)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Hashtag> = object : Parcelable.Creator<Hashtag> {
            override fun createFromParcel(source: Parcel): Hashtag {
                // Positional arguments: the read order has to match the constructor's parameter
                // order and the write order.
                return Hashtag(
                    source.readInt(),
                    source.readInt(),
                    source.readString() ?: "",
                    source.readLong(),
                    source.readLong()
                )
            }

            override fun newArray(size: Int): Array<Hashtag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
