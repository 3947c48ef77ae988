/*
 * Describes a saved group of hashtags with its popularity, type, date and favorite count, and
 * makes it parcelable. Its hashtag list is not a constructor field. Callers fill it after loading
 * the group, and it travels as the last item in the parcel.
 */
package app.hashtag.dao

import android.os.Parcel
import android.os.Parcelable

class HashGroup(
    val id: Int,
    val groupName: String,
    val popular: Int,
    val type: Int,
    val date: Long,
    val favoriteCount: Long,
) : Parcelable {
    /**
     * Starts empty. The repository sets it after a database load by looking up the group's tag
     * links.
     */
    var hashtagList: List<Hashtag> = emptyList()

    override fun toString(): String {
        // Prints the whole hashtag list, so the output grows with the number of tags.
        return "HashGroup(id=$id, groupName='$groupName', popular=$popular, type=$type, date=$date, favoriteCount=$favoriteCount, hashtagList=$hashtagList)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(groupName)
        dest.writeInt(popular)
        dest.writeInt(type)
        dest.writeLong(date)
        dest.writeLong(favoriteCount)
        // Written last, so createFromParcel must read the scalar fields first and the list after
        // them.
        dest.writeList(hashtagList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HashGroup> = object : Parcelable.Creator<HashGroup> {
            override fun createFromParcel(source: Parcel): HashGroup {
                // Reads the fields in the same order writeToParcel wrote them.
                val hashGroup = HashGroup(
                    id = source.readInt(),
                    groupName = source.readString() ?: "",
                    popular = source.readInt(),
                    type = source.readInt(),
                    date = source.readLong(),
                    favoriteCount = source.readLong(),
                )

                // Hashtag's class loader lets readList rebuild the parcelable Hashtag items.
                val listType = ArrayList<Hashtag>()
                source.readList(listType, Hashtag::class.java.classLoader)
                hashGroup.hashtagList = listType

                return hashGroup
            }

            override fun newArray(size: Int): Array<HashGroup?> {
                return arrayOfNulls(size)
            }

        }
    }
}
