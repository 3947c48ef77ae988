/*
 * Opens a Room database over five hashtag tables whose file is made by decrypting a bundled asset
 * into app storage. On first access, the asset's MD5 is compared with the value saved in DbConfig.
 * A missing file or a changed hash triggers copy, decrypt and saving the new hash, and only then
 * does Room open the file.
 */
package com.talsato.getinsfollow.hashtag.db.original

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.talsato.getinsfollow.GetinsFollow
import hash.HashHelper
import app.dump.FileCopyUtils
import app.hashtag.dao.HashCategory
import app.hashtag.dao.HashCategoryDao
import app.hashtag.dao.HashCategoryLink
import app.hashtag.dao.HashCategoryLinkDao
import app.hashtag.dao.HashGroup
import app.hashtag.dao.HashGroupDao
import app.hashtag.dao.HashTagGroupDao
import app.hashtag.dao.HashTagGroupLink
import app.hashtag.dao.Hashtag
import app.hashtag.dao.HashtagDao
import app.hashtag.dao.decryptFile
import app.log.CrashLogger
import app.prefs.SharedPrefs
import java.io.File

@Database(
    version = 1,
    entities = [HashCategory::class, HashGroup::class, Hashtag::class, HashCategoryLink::class, HashTagGroupLink::class],
    exportSchema = false
)
abstract class DatabaseManager : RoomDatabase() {

    abstract fun getCategoryDao(): HashCategoryDao

    abstract fun getGroupDao(): HashGroupDao

    abstract fun getHashtagDao(): HashtagDao

    abstract fun getCategoryLinkDao(): HashCategoryLinkDao

    abstract fun getTagGroupLinkDao(): HashTagGroupDao

    /**
     * Keeps the MD5 of the last decrypted asset under db_md5 across restarts.
     */
    object DbConfig : SharedPrefs("db_config")

    companion object {

        fun getInstance() = mInstance

        /**
         * The asset check and any decryption run once, on whichever thread first touches this.
         */
        val mInstance: DatabaseManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val app = GetinsFollow.getInstance()
            val isDebug = app.debugEnabled

            val databaseName = "InstaCap"

            val databaseFile = if (databaseName.endsWith(".db"))
                File(app.filesDir, "Insta/Insta.db")
            else
                File(app.filesDir, "InstaCap/InstaCap.db")

            val context = GetinsFollow.getContext()

            // --- MD5 缓存检测：只有 asset 变化时才重新解密 ---
            val assetMd5 = if (databaseFile.exists()) getAssetMd5(context) else ""
            // A missing file forces decryption without hashing; otherwise any difference from the
            // saved hash forces it, e.g. saved "abc" against asset "def".
            val needsDecrypt =
                !databaseFile.exists() || assetMd5 != (DbConfig.getString("db_md5", "") ?: "")

            // 需要解密时：执行解密并清理残留 db 文件
            if (needsDecrypt) {
                val tmpEncrypted = File(context.cacheDir, "db_tmp")
                try {
                    context.assets.open(databaseName).use { input ->
                        FileCopyUtils.copyStreamToFile(input, tmpEncrypted, false)
                    }
                    // 清理旧数据库（主文件 + WAL/SHM 残留文件）
                    databaseFile.parentFile?.listFiles()?.forEach { it.delete() }
                    // 解密 asset 覆盖写入
                    decryptFile(tmpEncrypted, databaseFile)
                    tmpEncrypted.delete()
                    // 保存 asset MD5 缓存
                    val md5 = assetMd5.ifEmpty { getAssetMd5(context) }
                    // Saved only after decryption returns, so a failed run keeps the old value and
                    // is retried on the next process start.
                    DbConfig.putString("db_md5", md5)
                    CrashLogger.logInfo("DBManager", "db decrypt success.")
                } catch (e: Exception) {
                    // Errors are logged, not rethrown; Room below still opens whatever remains at
                    // databaseFile.
                    CrashLogger.logError("DBManager", "db decrypt failure: ${e.message}")
                }
            }

            // The absolute path makes Room open the decrypted file itself rather than a file in
            // its default database directory.
            val builder = Room.databaseBuilder(
                app,
                DatabaseManager::class.java,
                databaseFile.absolutePath
            )

            // DEBUG 用 TRUNCATE（数据库检查工具可直接打开），RELEASE 用 AUTOMATIC
            builder.allowMainThreadQueries()
                .setJournalMode(
                    if (isDebug) RoomDatabase.JournalMode.TRUNCATE
                    else RoomDatabase.JournalMode.AUTOMATIC
                )
                .fallbackToDestructiveMigration()

            builder.build()
        }

        /**
         * 计算 assets 中加密文件的 MD5，用于判断是否需要重新解密
         */
        fun getAssetMd5(context: Context): String {
            // Any failure, including a missing asset, yields an empty string.
            return try {
                context.assets.open("InstaCap")
                    .use { HashHelper.md5(it, false) }
            } catch (_: Exception) {
                ""
            }
        }
    }

}
