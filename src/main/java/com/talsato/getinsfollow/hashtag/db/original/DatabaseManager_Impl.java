/*
 * Provides Room's database implementation for the hashtag data in five tables: categories, groups,
 * hashtags, and two link tables pairing categories with groups and groups with tags.
 * createOpenHelper installs a delegate that either creates the tables on a new file or compares an
 * existing file's tables with the expected layout one by one, rejecting the first mismatch. After
 * open, onOpen records the database, starts change tracking and runs registered callbacks. The
 * five DAO getters each build their DAO lazily, at most once per instance, under the instance
 * lock.
 */
package com.talsato.getinsfollow.hashtag.db.original;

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

import app.hashtag.dao.HashCategoryDao;
import app.hashtag.dao.HashCategoryDaoImpl;
import app.hashtag.dao.HashCategoryLinkDao;
import app.hashtag.dao.HashCategoryLinkDaoImpl;
import app.hashtag.dao.HashGroupDao;
import app.hashtag.dao.HashGroupDaoImpl;
import app.hashtag.dao.HashListDaoImpl;
import app.hashtag.dao.HashTagGroupDao;
import app.hashtag.dao.HashTagGroupDaoImpl;
import app.hashtag.dao.HashtagDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of the read-only hashtag database (the decrypted InstaCap file). The shipped
 * file must hold exactly the tables created below; a pre-packaged file is validated against them
 * when it is first opened.
 */
public final class DatabaseManager_Impl extends DatabaseManager {
    /**
     * Each DAO field is filled at most once by its getter under the instance lock; volatile lets
     * the lock-free fast path see a fully constructed object.
     */
    private volatile HashCategoryDao hashCategoryDao;

    private volatile HashGroupDao hashGroupDao;

    private volatile HashtagDao hashtagDao;

    private volatile HashCategoryLinkDao hashCategoryLinkDao;

    private volatile HashTagGroupDao hashTagGroupDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Change notifications are limited to these five tables, the same ones created and cleared
        // below.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "HashCategory", "HashGroup", "HashList", "rtHashCtgy", "rtHashGrp");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1. The hash that createAllTables stores in room_master_table must match the
        // identity hash passed after the delegate, otherwise opening fails.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each id is a plain INTEGER primary key without AUTOINCREMENT, so rows keep
                // whatever ids the data supplies. HashCategory has the base name plus eight
                // localized name columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HashCategory` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `img_url` TEXT NOT NULL, `description` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `name_fr` TEXT NOT NULL, `name_de` TEXT NOT NULL, `name_es` TEXT NOT NULL, `name_it` TEXT NOT NULL, `name_ar` TEXT NOT NULL, `name_pt` TEXT NOT NULL, `name_ru` TEXT NOT NULL, `name_nl` TEXT NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HashGroup` (`id` INTEGER NOT NULL, `group_name` TEXT NOT NULL, `popular` INTEGER NOT NULL, `type` INTEGER NOT NULL, `date` INTEGER NOT NULL, `favorite_count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HashList` (`id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, `hashtag` TEXT NOT NULL, `post_count` INTEGER NOT NULL, `update_date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The link tables hold only id pairs and declare no foreign keys, so the database
                // itself does not check that the linked ids exist.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `rtHashCtgy` (`id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `rtHashGrp` (`id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '12af90bff30c9c45cc6777cb7c6afc10')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Tables are dropped in the order they were created; with no foreign keys
                // declared, the order has no effect.
                _db.execSQL("DROP TABLE IF EXISTS `HashCategory`");
                _db.execSQL("DROP TABLE IF EXISTS `HashGroup`");
                _db.execSQL("DROP TABLE IF EXISTS `HashList`");
                _db.execSQL("DROP TABLE IF EXISTS `rtHashCtgy`");
                _db.execSQL("DROP TABLE IF EXISTS `rtHashGrp`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open database before setting up invalidation tracking on it. Each
                // registered callback then receives the database in registration order; a null
                // callback list is skipped.
                DatabaseManager_Impl.this.mDatabase = _db;
                DatabaseManager_Impl.this.internalInitInvalidationTracker(_db);
                if (DatabaseManager_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < DatabaseManager_Impl.this.mCallbacks.size(); _i++) {
                        DatabaseManager_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Clears Room's full-text sync triggers before a migration, a step Room's
                // migration flow expects.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Every table has an INTEGER primary key `id`; all other columns are NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsHashCategory = new HashMap<String, TableInfo.Column>(13);
                // Column arguments are name, SQL type, not-null flag, primary-key position and
                // default value.
                _columnsHashCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashCategory.put("img_url", new TableInfo.Column("img_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashCategory.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashCategory.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The eight language codes yield the columns name_fr through name_nl. That brings
                // the map to the 13 entries it was sized for: 5 base columns plus 8.
                for (String _lang : new String[] {"fr", "de", "es", "it", "ar", "pt", "ru", "nl"}) {
                    _columnsHashCategory.put("name_" + _lang, new TableInfo.Column("name_" + _lang, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                }
                // Each validate call returns null on a match, so the checks run table by table.
                // The first mismatched table ends validation with its own message, and later
                // tables are not inspected.
                RoomOpenHelper.ValidationResult _result = validate(_db, "HashCategory", "app.hashtag.dao.HashCategory", _columnsHashCategory);
                if (_result != null) {
                    return _result;
                }
                // HashGroup is checked only after HashCategory passes; its map is sized for its
                // six columns.
                final HashMap<String, TableInfo.Column> _columnsHashGroup = new HashMap<String, TableInfo.Column>(6);
                _columnsHashGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashGroup.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashGroup.put("popular", new TableInfo.Column("popular", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashGroup.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashGroup.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashGroup.put("favorite_count", new TableInfo.Column("favorite_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _result = validate(_db, "HashGroup", "app.hashtag.dao.HashGroup", _columnsHashGroup);
                if (_result != null) {
                    return _result;
                }
                final HashMap<String, TableInfo.Column> _columnsHashList = new HashMap<String, TableInfo.Column>(5);
                _columnsHashList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashList.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashList.put("hashtag", new TableInfo.Column("hashtag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashList.put("post_count", new TableInfo.Column("post_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHashList.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // A failure message for HashList names the Hashtag class as its entity, not a
                // class named after the table.
                _result = validate(_db, "HashList", "app.hashtag.dao.Hashtag", _columnsHashList);
                if (_result != null) {
                    return _result;
                }
                final HashMap<String, TableInfo.Column> _columnsRtHashCtgy = new HashMap<String, TableInfo.Column>(4);
                _columnsRtHashCtgy.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRtHashCtgy.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRtHashCtgy.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRtHashCtgy.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _result = validate(_db, "rtHashCtgy", "app.hashtag.dao.HashCategoryLink", _columnsRtHashCtgy);
                if (_result != null) {
                    return _result;
                }
                final HashMap<String, TableInfo.Column> _columnsRtHashGrp = new HashMap<String, TableInfo.Column>(3);
                _columnsRtHashGrp.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRtHashGrp.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRtHashGrp.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The link tables are checked last.
                _result = validate(_db, "rtHashGrp", "app.hashtag.dao.HashTagGroupLink", _columnsRtHashGrp);
                if (_result != null) {
                    return _result;
                }
                // Reached only when all five tables matched their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            /**
             * Returns null when the table matches its expected layout, else the failed result.
             */
            private RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase _db, String _table, String _entity, HashMap<String, TableInfo.Column> _columns) {
                // The expected layout declares no foreign keys, so an existing table that declares
                // one also fails the comparison.
                final TableInfo _info = new TableInfo(_table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existing = TableInfo.read(_db, _table);
                if (! _info.equals(_existing)) {
                    // For a bad HashGroup, the message starts with
                    // HashGroup(app.hashtag.dao.HashGroup). followed by the expected and found
                    // table descriptions.
                    return new RoomOpenHelper.ValidationResult(false, _table + "(" + _entity + ").\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                return null;
            }
        }, "12af90bff30c9c45cc6777cb7c6afc10", "12af90bff30c9c45cc6777cb7c6afc10");
        final Context _context = configuration.context;
        final String _name = configuration.name;
        // A context is required to build the SQLite helper. The name is passed on as given, and a
        // null name means an in-memory database.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(openHelper).build();
        // The configured factory builds the actual helper with the Room helper as its callback, so
        // create, open and validation all go through the delegate above.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread. All five deletes share one transaction, so they are
        // committed together or rolled back together.
        super.assertNotMainThread();
        // Getting the writable database opens the file if needed, which runs the delegate's create
        // or validate step first.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `HashCategory`");
            _db.execSQL("DELETE FROM `HashGroup`");
            _db.execSQL("DELETE FROM `HashList`");
            _db.execSQL("DELETE FROM `rtHashCtgy`");
            _db.execSQL("DELETE FROM `rtHashGrp`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs whether or not the deletes succeeded. A full WAL checkpoint comes first; VACUUM
            // then shrinks the file, but is skipped while an outer transaction is open because
            // SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations or migration specs are defined for this schema.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each of the five DAOs maps to an empty list, so none needs a type converter supplied
        // through the builder.
        _typeConvertersMap.put(HashCategoryDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(HashGroupDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(HashtagDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(HashCategoryLinkDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(HashTagGroupDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public HashCategoryDao getCategoryDao() {
        // A fast unlocked read comes first, then a second null check under the lock, so concurrent
        // first calls share one DAO.
        if (hashCategoryDao != null) {
            return hashCategoryDao;
        }
        synchronized (this) {
            if (hashCategoryDao == null) {
                hashCategoryDao = new HashCategoryDaoImpl(this);
            }
            return hashCategoryDao;
        }
    }

    @Override
    public HashGroupDao getGroupDao() {
        if (hashGroupDao != null) {
            return hashGroupDao;
        }
        synchronized (this) {
            if (hashGroupDao == null) {
                hashGroupDao = new HashGroupDaoImpl(this);
            }
            return hashGroupDao;
        }
    }

    /**
     * The HashtagDao interface is backed by HashListDaoImpl; it is still created once and cached
     * in hashtagDao.
     */
    @Override
    public HashtagDao getHashtagDao() {
        if (hashtagDao != null) {
            return hashtagDao;
        }
        synchronized (this) {
            if (hashtagDao == null) {
                hashtagDao = new HashListDaoImpl(this);
            }
            return hashtagDao;
        }
    }

    @Override
    public HashCategoryLinkDao getCategoryLinkDao() {
        if (hashCategoryLinkDao != null) {
            return hashCategoryLinkDao;
        }
        synchronized (this) {
            if (hashCategoryLinkDao == null) {
                hashCategoryLinkDao = new HashCategoryLinkDaoImpl(this);
            }
            return hashCategoryLinkDao;
        }
    }

    @Override
    public HashTagGroupDao getTagGroupLinkDao() {
        if (hashTagGroupDao != null) {
            return hashTagGroupDao;
        }
        synchronized (this) {
            if (hashTagGroupDao == null) {
                hashTagGroupDao = new HashTagGroupDaoImpl(this);
            }
            return hashTagGroupDao;
        }
    }
}
