/*
 * Provides one process-wide Room database named like_data holding LikeHashGroup rows. It is built
 * lazily under a synchronized lazy, so callers racing on first access share a single build.
 */
package com.talsato.getinsfollow.hashtag.db.like

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.syretor.android.framework.ContextProvider
import app.hashtag.like.LikeHashGroup
import app.hashtag.like.LikeHashGroupDao
import converter.HashtagJsonConverter

/**
 * Room 数据库管理类
 *
 * 使用单例模式管理数据库实例
 */
@Database(
    version = 1,
    entities = [LikeHashGroup::class],
    exportSchema = false
)
@TypeConverters(HashtagJsonConverter::class)
abstract class LikeDatabaseManager : RoomDatabase() {

    /**
     * 获取喜爱信息 Dao
     */
    abstract fun getLikeDao(): LikeHashGroupDao

    companion object {
        /**
         * 数据库名称
         */
        private const val DATABASE_NAME = "like_data"

        /**
         * This and mInstance return the same lazy value, and the first call from either builds the
         * database on the calling thread.
         */
        fun getInstance() = mInstance

        /**
         * 单例实例
         */
        val mInstance: LikeDatabaseManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // ContextProvider.mContext must already hold a context when this first runs, because
            // the builder is created from it.
            val context = ContextProvider.mContext

            val builder = Room.databaseBuilder(
                context,
                LikeDatabaseManager::class.java,
                DATABASE_NAME
            )

            // 基础优化配置
            builder.allowMainThreadQueries()
                // 由 Room 自动选择日志模式
                .setJournalMode(RoomDatabase.JournalMode.AUTOMATIC)
                // 迁移失败时重建数据库
                .fallbackToDestructiveMigration()

            builder.build()
        }
    }
}
