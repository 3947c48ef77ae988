/*
 * Holds one tag-group pairing, keeping the group and tag ids but not the row id.
 */
package app.hashtag.dao;

public final class HashTagGroupLink {
    public final int groupId;

    public final int tagId;

    public HashTagGroupLink(int id, int groupId, int tagId) {
        this.groupId = groupId;
        this.tagId = tagId;
    }
}
