/*
 * Holds one category-group link row, keeping only its group id.
 */
package app.hashtag.dao;

public final class HashCategoryLink {
    public final int groupId;

    public HashCategoryLink(int id, int categoryId, int groupId, int sequence) {
        this.groupId = groupId;
    }
}
