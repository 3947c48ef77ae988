/*
 * Declares lookups of tag-group link rows, either by group id or by tag id.
 */
package app.hashtag.dao;

import java.util.List;

public abstract class HashTagGroupDao {
    public abstract List<HashTagGroupLink> getTagsByGroup(int groupId);

    public abstract List<HashTagGroupLink> getGroupsByTag(int tagId);
}
