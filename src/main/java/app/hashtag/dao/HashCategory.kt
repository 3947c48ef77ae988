/*
 * Holds one hashtag category row and lets it pass through an Android Parcel. The eight
 * per-language names are constructor arguments only: they are never stored, written or read back,
 * so a parcelled copy keeps just id, name, image URL, description and sort order.
 */
package app.hashtag.dao

import android.os.Parcel
import android.os.Parcelable

class HashCategory (
    val id: Int,
    val name: String,
    val imgUrl: String,
    val description: String,
    val sortOrder: Int,
    nameFR: String,
    nameDE: String,
    nameES: String,
    nameIT: String,
    nameAR: String,
    namePT: String,
    nameRU: String,
    nameNL: String,
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel, or fields come back
        // shifted.
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(imgUrl)
        dest.writeString(description)
        dest.writeInt(sortOrder)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HashCategory> = object : Parcelable.Creator<HashCategory> {
            override fun createFromParcel(source: Parcel): HashCategory {
                // A null string from the parcel becomes "". The language names are not in the
                // parcel, so they are set to "".
                return HashCategory(
                    id = source.readInt(),
                    name = source.readString() ?: "",
                    imgUrl = source.readString() ?: "",
                    description = source.readString() ?: "",
                    sortOrder = source.readInt(),
                    nameFR = "",
                    nameDE = "",
                    nameES = "",
                    nameIT = "",
                    nameAR = "",
                    namePT = "",
                    nameRU = "",
                    nameNL = ""
                )
            }
            // Lets the platform allocate typed arrays when it unparcels collections of categories.
            override fun newArray(size: Int): Array<HashCategory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
