/*
 * Each method follows the Kotlin suspend calling convention: it takes a Continuation and returns
 * either its result or the suspension marker. The group search, group page loading and category
 * loading deliver an ApiResult, while resetGroupPages completes with Unit.
 */
package app.hashtag.dao;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface HashtagService {
    Object searchGroups(String keyword,
                        String language,
                        long categoryId,
                        Continuation<? super ApiResult<List<HashGroup>>> continuation);

    Object loadGroupsPage(long categoryId,
                          String language,
                          boolean withPrefetch,
                          Continuation<? super ApiResult<List<HashGroup>>> continuation);

    Object loadCategories(String language,
                          Continuation<? super ApiResult<List<HashCategory>>> continuation);

    Object resetGroupPages(long categoryId,
                           Continuation<? super Unit> continuation);
}
