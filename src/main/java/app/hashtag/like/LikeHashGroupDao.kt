package app.hashtag.like

/**
 * Access to the like_hash_group table of the like database; LikeHashGroupDaoImpl is the Room
 * implementation.
 */
abstract class LikeHashGroupDao {
    abstract fun insert(group: LikeHashGroup)

    abstract fun delete(group: LikeHashGroup)

    /**
     * groupId comes first and account second; account may be null.
     */
    abstract fun findByAccountAndGroupId(groupId: Int, account: String?): List<LikeHashGroup>

    abstract fun findByAccount(account: String?): List<LikeHashGroup>

    /**
     * Page [pageIndex] (from 0) of findByAccount, [PAGE_SIZE] groups per page.
     */
    fun getGroupsPage(pageIndex: Int, account: String?): List<LikeHashGroup> =
        findByAccount(account).drop(pageIndex * PAGE_SIZE).take(PAGE_SIZE)

    companion object {
        // Example: page 2 holds groups 100 to 149; a page past the end is empty.
        const val PAGE_SIZE = 50
    }
}
