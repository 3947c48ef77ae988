package services

import app.hashtag.dao.HashRepository
import app.hashtag.dao.HashtagService
import app.hashtag.like.HashtagLikeRequests
import app.hashtag.like.LikeHashRepository

/**
 * Locator for the local repositories: the hashtag database (HashRepository) and the likes of the
 * accounts (LikeHashRepository). Each is created once, on first use.
 */
object EventBus {
    private val hashtagService: HashtagService by lazy { HashRepository() }

    private val likeRequests: HashtagLikeRequests by lazy { LikeHashRepository() }

    fun getHashtagService(): HashtagService = hashtagService

    fun getLikeRequests(): HashtagLikeRequests = likeRequests
}
