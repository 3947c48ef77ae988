package app.hashtag.dao;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Kotlin suspend functions seen from Java: each returns either its result or the
 * coroutine-suspended marker, and resumes through the continuation.
 */
public interface HashtagService {
    Object loadGroupsByDate(String startDate,
                            String endDate,
                            long cursorId,
                            Continuation<? super ApiResult<List<HashGroup>>> continuation);

    Object loadGroupsPage(long labelId,
                          String keyword,
                          boolean popular,
                          Continuation<? super ApiResult<List<HashGroup>>> continuation);

    Object searchCategories(String keyword,
                            Continuation<? super ApiResult<List<HashCategory>>> continuation);

    Object deleteGroup(long id,
                       Continuation<? super Unit> continuation);
}
