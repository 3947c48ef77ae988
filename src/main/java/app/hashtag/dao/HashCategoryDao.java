/*
 * Declares the single query that returns every stored hash category.
 */
package app.hashtag.dao;

import java.util.List;

/**
 * Category queries.
 */
public abstract class HashCategoryDao {
    public abstract List<HashCategory> getAllCategories();
}
