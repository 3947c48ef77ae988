package cache.entry

abstract class CacheEntry(
    @JvmField val name: String,
    @JvmField val persistent: Boolean
) {

    @JvmField
    var owner: CacheOwner? = null

    @JvmField
    var lastAccessTime: Long = -1

    abstract fun getSize(): Long

    override fun toString(): String {
        return name
    }
}
