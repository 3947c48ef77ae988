/*
 * Serves hashtag categories, keyword searches and paged group lists from the local database
 * through DatabaseManager. A search goes from matching tags to their group links, optionally
 * filters by category, caps the result at 30 groups and then attaches each group's hashtags.
 * Paging is left to a single LocalPageLoader held by the repository. Its reset and load calls
 * share that loader's state.
 */
package app.hashtag.dao

import com.talsato.getinsfollow.hashtag.db.original.DatabaseManager
import app.log.CrashLogger

class HashRepository : HashtagService {
    /**
     * The language is not used; every category is returned.
     */
    override suspend fun loadCategories(language: String) : ApiResult<List<HashCategory>> {
        CrashLogger.logDebug("Hash-Local", "get category...")
        // Every category comes back and the result is always marked successful.
        val categoryList = DatabaseManager.getInstance().getCategoryDao().getAllCategories()
        return ApiResult(true, categoryList)
    }

    override suspend fun searchGroups(
        keyword: String,
        language: String,
        categoryId: Long
    ): ApiResult<List<HashGroup>> {
        val tagDao = DatabaseManager.getInstance().getHashtagDao()
        val hashtagList = tagDao.searchHashtags(keyword)
        // The map keeps duplicates, so a tag id found twice is looked up twice.
        val matchedTagIds = hashtagList.map { it.tagId }
        // Keeps first-found order and drops a group reached through more than one tag.
        val targetGroupIds = LinkedHashSet<Int>()

        val linkDao = DatabaseManager.getInstance().getTagGroupLinkDao()
        for (tagId in matchedTagIds) {
            val groupLinks = linkDao.getGroupsByTag(tagId)
            for (link in groupLinks) {
                // A negative categoryId applies no category filter; otherwise a
                // group is kept only if linked to it.
                if (categoryId < 0) {
                    targetGroupIds.add(link.groupId)
                } else {
                    val groupId = link.groupId
                    val cateId = categoryId.toInt()
                    // Runs one lookup per link when a category is given, so the cost grows with
                    // the number of matched links.
                    val links = DatabaseManager.mInstance.getCategoryLinkDao().findCategoryGroupLinks(cateId, groupId)
                    if (links.isNotEmpty()) {
                        targetGroupIds.add(link.groupId)
                    }
                }
            }
            // Checked once per outer id, after all of its links are added; the extra ones are cut below.
            if (targetGroupIds.size >= 30) {
                break
            }
        }

        // 展开匹配结果
        val groupDetail = DatabaseManager.mInstance.getGroupDao().findGroupsByIds(targetGroupIds.take(30))
        for (group in groupDetail) {
            // Each group's hashtags come from its tag links, not from the search matches, so all
            // of its tags are attached.
            val hashIds = linkDao.getTagsByGroup(group.id).map { it.tagId }
            group.hashtagList = tagDao.findHashtagsByIds(hashIds)
        }
        return ApiResult(true, groupDetail)
    }

    override suspend fun resetGroupPages(categoryId: Long) {
        // A positive id resets only that category's page records; any other id passes an empty list.
        if (categoryId > 0) {
            pager.resetPageRecords(listOf(categoryId))
        } else {
            pager.resetPageRecords(emptyList())
        }
    }

    /**
     * One loader per repository holds the paging state that resetGroupPages clears and
     * loadGroupsPage reads.
     */
    val pager = LocalPageLoader()
    override suspend fun loadGroupsPage(categoryId: Long, language: String, withPrefetch: Boolean): ApiResult<List<HashGroup>> {
        // The categoryId becomes the single-element list whose first entry fetchPageData reads as the
        // category id.
        return pager.getPageData(listOf(categoryId), language, withPrefetch)
    }

    // 从本地数据库分页加载
    class LocalPageLoader : PageDataCache<HashGroup>("Hash-Local") {
        /**
         * pageKey is a numeric offset. Text that does not parse falls back to 0, which means the
         * first page, and "-1" means there is no more data.
         */
        override suspend fun fetchPageData(keyList: List<Long>, extraInfo: String, pageKey: String): ApiResult<PageData<List<HashGroup>>> {
            CrashLogger.logDebug("Hash-Local", "get page data(Local): ${keyList.joinToString()}" + ", $pageKey")
            val categoryId = keyList[0].toInt()
            val key = try {
                pageKey.toInt()
            } catch (e: Exception) {
                0
            }
            // A "-1" cursor returns an empty final page without touching the database.
            if (key == -1) return ApiResult(true, PageData(emptyList(), "-1"))

            val manager = DatabaseManager.getInstance()
            // Fetches this category's group links, with the offset key as the second argument.
            val linkList = manager.getCategoryLinkDao().findCategoryLinks(categoryId, key)
            val groupIds = linkList.map { it.groupId }
            if (groupIds.isEmpty()) {
                // 无数据，视为结束
                return ApiResult(true, PageData(emptyList(), "-1"))
            }

            val groupList = manager.getGroupDao().findGroupsByIds(groupIds)
            val tagDao = manager.getTagGroupLinkDao()
            val tagDetailDao = manager.getHashtagDao()
            for (group in groupList) {
                // The tag-group link table maps each group to its tag ids, which then become
                // Hashtag rows.
                val hashIds = tagDao.getTagsByGroup(group.id).map { it.tagId }
                val hashList = tagDetailDao.findHashtagsByIds(hashIds)
                group.hashtagList = hashList
            }

            // 本地数据未满（50条）视为已加载完
            return if (groupIds.size < 50) {
                ApiResult(true, PageData(groupList, "-1"))
            } else {
                // For example, key 50 with 50 links gives the next cursor "100", while 37 links
                // would have returned "-1" above.
                ApiResult(true, PageData(groupList, (groupIds.size + key).toString()))
            }
        }
    }
}
