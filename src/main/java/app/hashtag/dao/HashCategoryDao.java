package app.hashtag.dao;

import android.graphics.Typeface;

import java.util.List;

/**
 * Category queries; in this package only getAllCategories has a working implementation.
 */
public abstract class HashCategoryDao {
    public HashCategoryDao(int kind) {}

    public abstract List<HashCategory> getAllCategories();

    public abstract void handleCode(int code);

    public abstract void handleTypeface(Typeface typeface, boolean flag);
}
