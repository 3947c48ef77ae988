/*
 * Holds two mutable ints, type and quantity, and writes them to a Parcel as two ints.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable

data class EquivalentInfo(var type: Int, var quantity: Int) : Parcelable {
    companion object CREATOR : Parcelable.Creator<EquivalentInfo> {
        override fun createFromParcel(parcel: Parcel): EquivalentInfo {
            return EquivalentInfo(parcel)
        }

        override fun newArray(size: Int): Array<EquivalentInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads type first and then quantity, which is the order writeToParcel writes them. Swapping
     * the order on either side would swap the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel){
        writeInt(type)
        writeInt(quantity)
    }
}
