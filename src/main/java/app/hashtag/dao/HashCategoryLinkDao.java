/*
 * Declares two link lookups: a category's links starting from an offset, and the links matching
 * one category and group.
 */
package app.hashtag.dao;

import java.util.List;

public abstract class HashCategoryLinkDao {
    public abstract List<HashCategoryLink> findCategoryLinks(int categoryId, int offset);

    public abstract List<HashCategoryLink> findCategoryGroupLinks(int categoryId, int groupId);
}
