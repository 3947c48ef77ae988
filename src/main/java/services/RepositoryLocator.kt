package services

import app.hashtag.dao.HashRepository
import app.hashtag.dao.HashtagService
import app.hashtag.like.HashtagLikeRequests
import app.hashtag.like.LikeHashRepository

/**
 * Locator for the local repositories: the hashtag database (HashRepository) and the likes of the
 * accounts (LikeHashRepository). Each is created once, on first use.
 */
object RepositoryLocator {
    /**
     * lazy is synchronized by default, so concurrent first calls still build one repository.
     */
    private val hashRepository: HashtagService by lazy { HashRepository() }

    private val likeHashRepository: HashtagLikeRequests by lazy { LikeHashRepository() }

    /**
     * Callers see only the interfaces, never the concrete repository classes.
     */
    fun getHashtagService(): HashtagService = hashRepository

    fun getLikeRequests(): HashtagLikeRequests = likeHashRepository
}
