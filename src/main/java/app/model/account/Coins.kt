/*
 * Parcelable wrapper for one Long coin count, which Account nests with writeParcelable; CREATOR
 * sends reads to the Parcel constructor.
 */
package app.model.account

import android.os.Parcel
import android.os.Parcelable

class Coins : Parcelable {
    var coins = 0L

    constructor() {}
    /**
     * Reads exactly one long, the same single value writeToParcel writes, so both must change
     * together.
     */
    constructor(parcel: Parcel) {
        coins = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(coins)
    }

    override fun describeContents() = 0

    internal class CoinsCreator : Parcelable.Creator<Coins> {
        override fun createFromParcel(parcel: Parcel): Coins {
            return Coins(parcel)
        }

        override fun newArray(size: Int): Array<Coins?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Coins> = CoinsCreator()
    }
}
