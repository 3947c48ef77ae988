/*
 * Describes an app update record, with version, APK location and checksum, targeting rules and
 * per-locale release notes, and flattens it into an Android Parcel so it can be rebuilt elsewhere.
 * writeToParcel and createFromParcel must visit the twelve fields in the same order and with the
 * same types, because a Parcel carries no field names.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable

data class AppUpdate(
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val apkMd5: String,
    val updateType: Int,
    val targetVersions: List<Long>,
    val targetVersionReversed: Boolean,
    val targetLocales: List<String>,
    val targetLocaleReversed: Boolean,
    val whatIsNewDesc: Map<String, String>,
    val whatIsNewContentList: Map<String, List<String>>,
    val id: Long
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AppUpdate> {
        override fun createFromParcel(parcel: Parcel): AppUpdate {
            // Reads back in write order: a long, three strings, an int, a list, a flag byte, a
            // list, a flag byte, two maps, then a long. A string that was written as null throws
            // at its non-null assertion.
            return AppUpdate(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                ArrayList<Long>().also {
                    parcel.readList(it, Long::class.java.classLoader)
                },
                parcel.readByte() != 0.toByte(),
                ArrayList<String>().also {
                    parcel.readList(it, String::class.java.classLoader)
                },
                parcel.readByte() != 0.toByte(),
                LinkedHashMap<String, String>().also {
                    parcel.readMap(it, Map::class.java.classLoader)
                },
                LinkedHashMap<String, List<String>>().also {
                    parcel.readMap(it, Map::class.java.classLoader)
                },
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<AppUpdate?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(versionCode)
        writeString(versionName)
        writeString(apkUrl)
        writeString(apkMd5)
        writeInt(updateType)
        writeList(targetVersions)
        // Booleans travel as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        writeByte((if (targetVersionReversed) 1 else 0).toByte())
        writeList(targetLocales)
        writeByte((if (targetLocaleReversed) 1 else 0).toByte())
        writeMap(whatIsNewDesc)
        writeMap(whatIsNewContentList)
        writeLong(id)
    }
}
