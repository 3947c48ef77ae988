/*
 * Supplies Room's database implementation for likes. It creates or validates the single table when
 * the file is opened, forwards open events to registered callbacks, and hands out one lazily built
 * DAO. Room first calls createOpenHelper, whose delegate creates the schema on a fresh file or
 * validates an existing one. onOpen then records the database and starts change tracking.
 * getLikeDao reuses one DAO per instance.
 */
package com.talsato.getinsfollow.hashtag.db.like;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.hashtag.like.LikeHashGroupDao;
import app.hashtag.like.LikeHashGroupDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of the like database ("like_data"), one table: like_hash_group. hashtagList
 * is the only nullable column (JSON text written by HashtagJsonConverter).
 */
public final class LikeDatabaseManager_Impl extends LikeDatabaseManager {
    /**
     * Written once under the instance lock and read without it; volatile makes the fully built DAO
     * visible to threads that skip the lock.
     */
    private volatile LikeHashGroupDao likeHashGroupDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Change observers are notified only for like_hash_group, the one table registered; there
        // are no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "like_hash_group");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1. The identity hash written into room_master_table below must equal the
        // hashes passed after this delegate, or Room rejects the file on open.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is an AUTOINCREMENT primary key, so SQLite does not hand out the id of a
                // previously deleted row again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `like_hash_group` (`groupId` INTEGER NOT NULL, `groupName` TEXT NOT NULL, `type` INTEGER NOT NULL, `date` INTEGER NOT NULL, `favoriteCount` INTEGER NOT NULL, `hashtagList` TEXT, `account` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1eb693edc2bd6e0a0d744616aa7626ea')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `like_hash_group`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open database, sets up change tracking on it, then calls each
                // registered callback in registration order; a null callback list is skipped.
                LikeDatabaseManager_Impl.this.mDatabase = _db;
                LikeDatabaseManager_Impl.this.internalInitInvalidationTracker(_db);
                if (LikeDatabaseManager_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < LikeDatabaseManager_Impl.this.mCallbacks.size(); _i++) {
                        LikeDatabaseManager_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's full-text sync triggers before a migration runs, as Room's
                // migration flow expects.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The third argument is the not-null flag and the fourth the primary-key position,
                // so only id has position 1 and only hashtagList is nullable.
                final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(8);
                _columns.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("groupName", new TableInfo.Column("groupName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("favoriteCount", new TableInfo.Column("favoriteCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("hashtagList", new TableInfo.Column("hashtagList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("account", new TableInfo.Column("account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _info = new TableInfo("like_hash_group", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existing = TableInfo.read(_db, "like_hash_group");
                // A mismatch fails validation with both the expected and the found table layout in
                // the message, which Room reports as an error when opening.
                if (! _info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "like_hash_group(app.hashtag.like.LikeHashGroup).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1eb693edc2bd6e0a0d744616aa7626ea", "1eb693edc2bd6e0a0d744616aa7626ea");
        final Context _context = configuration.context;
        // Room cannot build the SQLite helper without a context. A null name passed to the builder
        // opens an in-memory database.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Must be called off the main thread. The delete runs in one transaction, and the cleanup
        // in finally runs even if the delete fails.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `like_hash_group`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full WAL checkpoint writes pending changes into the main file. VACUUM, which
            // SQLite refuses inside a transaction, runs only when no outer transaction remains
            // open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Returns an empty list, so Room applies no automatic migrations to this database.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO declares no type converters that must be supplied through the builder.
        _typeConvertersMap.put(LikeHashGroupDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public LikeHashGroupDao getLikeDao() {
        // Double-checked locking: the unsynchronised read serves every call after the first. The
        // second null check inside the lock stops two threads from each building a DAO.
        if (likeHashGroupDao != null) {
            return likeHashGroupDao;
        }
        synchronized (this) {
            if (likeHashGroupDao == null) {
                likeHashGroupDao = new LikeHashGroupDaoImpl(this);
            }
            return likeHashGroupDao;
        }
    }
}
