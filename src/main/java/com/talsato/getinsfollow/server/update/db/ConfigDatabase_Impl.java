/*
 * Defines and opens a local SQLite database through the Room library, holding three tables:
 * app_update, product and email_host. createOpenHelper wires a delegate into the platform open
 * helper, and the helper calls back into it to create tables, validate the stored schema, run
 * pre-migration cleanup and record the open database. The invalidation tracker watches the same
 * three tables, so writes made through the DAOs can notify observers. clearAllTables empties every
 * table in one transaction and then compacts the file. Each DAO getter builds its DAO lazily, once
 * per database instance, under a lock on this object.
 */
package com.talsato.getinsfollow.server.update.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.content.Context;

import app.data.AppUpdateDao;
import app.data.AppUpdateDaoImpl;
import app.data.EmailHostDao;
import app.data.EmailHostDaoImpl;
import app.data.ProductDao;
import app.data.ProductDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ConfigDatabase_Impl extends ConfigDatabase {
    public static final int VERSION = 0;

    /**
     * Volatile so that a DAO assigned inside the synchronized block in its getter is fully visible
     * to threads that read it on the unsynchronized fast path.
     */
    public volatile AppUpdateDao appUpdateDao;

    public volatile ProductDao productDao;

    public volatile EmailHostDao emailHostDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so no shadow tables or views are mapped; the tracker observes only
        // the three named tables directly.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_update", "product", "email_host");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is constructed with schema version 1. The first string after the delegate
        // is the identity hash that createAllTables also writes into room_master_table; on later
        // opens the helper compares the stored hash with these strings to detect a schema that no
        // longer matches.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS makes a repeated create a no-op rather than an error. id is the
                // only primary key and is filled in by AUTOINCREMENT when a row is inserted
                // without it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_update` (`version_code` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `apk_url` TEXT NOT NULL, `apk_md5` TEXT NOT NULL, `update_type` INTEGER NOT NULL, `target_version` TEXT NOT NULL, `version_reversed` INTEGER NOT NULL, `target_locale` TEXT NOT NULL, `locale_reversed` INTEGER NOT NULL, `what_is_new_desc` TEXT NOT NULL, `what_is_new_content` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // Only tag and equivalent lack NOT NULL. onValidateSchema must list exactly these
                // two as nullable, or every open of a fresh database would fail validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `product` (`product_id` INTEGER NOT NULL, `gp_product_id` TEXT NOT NULL, `product_type` INTEGER NOT NULL, `cycle_type` INTEGER NOT NULL, `payment_type` INTEGER NOT NULL, `original_price` INTEGER NOT NULL, `original_price_decimal` REAL NOT NULL, `price` INTEGER NOT NULL, `price_decimal` REAL NOT NULL, `promote_sale` INTEGER NOT NULL, `purchase_quantity` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `product_locale` TEXT NOT NULL, `locale_reversed` INTEGER NOT NULL, `gives` TEXT NOT NULL, `tag` TEXT, `count_down_time` INTEGER NOT NULL, `is_show_hot_tag` INTEGER NOT NULL, `is_selected` INTEGER NOT NULL, `equivalent` TEXT, `require_post_count` INTEGER NOT NULL, `region_id` INTEGER NOT NULL, `is_vip_product` INTEGER NOT NULL, `is_vest_use` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `email_host` (`host` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // Row 42 holds the identity hash for this schema and is overwritten on each
                // create, so the table keeps one row that the helper checks when the database is
                // opened again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a02d442da94e21ce9b0d6939663bc1a4')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // The tables have no foreign keys between them, so the drop order does not matter.
                _db.execSQL("DROP TABLE IF EXISTS `app_update`");
                _db.execSQL("DROP TABLE IF EXISTS `product`");
                _db.execSQL("DROP TABLE IF EXISTS `email_host`");
                // Walks the registered callbacks and throws NullPointerException if any entry is
                // null; no method is called on them.
                if (ConfigDatabase_Impl.this.mCallbacks != null) {
                    int _size = ConfigDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        Objects.requireNonNull(ConfigDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (ConfigDatabase_Impl.this.mCallbacks != null) {
                    int _size = ConfigDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        Objects.requireNonNull(ConfigDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored before the tracker is set up and before the
                // callbacks run, so both already see a usable database.
                ConfigDatabase_Impl.this.mDatabase = _db;
                ConfigDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (ConfigDatabase_Impl.this.mCallbacks != null) {
                    int _size = ConfigDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // Callbacks run in the order they were registered, each receiving the same
                        // open database.
                        ConfigDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Full-text-search sync triggers are removed before any migration runs, so
                // migrations work on tables without those triggers attached.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each table is checked in turn by building the expected TableInfo and comparing
                // it with TableInfo.read from the live database. Column arguments are name, SQL
                // type, not-null flag, primary-key position (0 means not part of the key) and
                // default value. The first mismatch returns a failed result whose message shows
                // both the expected and the found descriptions.
                final HashMap<String, TableInfo.Column> _columnsAppUpdate = new HashMap<String, TableInfo.Column>(12);
                _columnsAppUpdate.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("version_name", new TableInfo.Column("version_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("apk_url", new TableInfo.Column("apk_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("apk_md5", new TableInfo.Column("apk_md5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("update_type", new TableInfo.Column("update_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("target_version", new TableInfo.Column("target_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("version_reversed", new TableInfo.Column("version_reversed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("target_locale", new TableInfo.Column("target_locale", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("locale_reversed", new TableInfo.Column("locale_reversed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("what_is_new_desc", new TableInfo.Column("what_is_new_desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUpdate.put("what_is_new_content", new TableInfo.Column("what_is_new_content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // id has primary-key position 1, matching the single-column INTEGER PRIMARY KEY in
                // the CREATE statement.
                _columnsAppUpdate.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppUpdate = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppUpdate = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAppUpdate = new TableInfo("app_update", _columnsAppUpdate, _foreignKeysAppUpdate, _indicesAppUpdate);
                final TableInfo _existingAppUpdate = TableInfo.read(_db, "app_update");
                if (! _infoAppUpdate.equals(_existingAppUpdate)) {
                    // The message names the table and its entity class and prints Expected before
                    // Found, so the differing column can be spotted in logs.
                    return new RoomOpenHelper.ValidationResult(false, "app_update(com.talsato.getinsfollow.server.update.db.AppUpdate).\n"
                            + " Expected:\n" + _infoAppUpdate + "\n"
                            + " Found:\n" + _existingAppUpdate);
                }
                // Initial capacity 26 matches the 26 columns put below.
                final HashMap<String, TableInfo.Column> _columnsProduct = new HashMap<String, TableInfo.Column>(26);
                _columnsProduct.put("product_id", new TableInfo.Column("product_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("gp_product_id", new TableInfo.Column("gp_product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("product_type", new TableInfo.Column("product_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("cycle_type", new TableInfo.Column("cycle_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("payment_type", new TableInfo.Column("payment_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("original_price", new TableInfo.Column("original_price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("original_price_decimal", new TableInfo.Column("original_price_decimal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("price_decimal", new TableInfo.Column("price_decimal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("promote_sale", new TableInfo.Column("promote_sale", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("purchase_quantity", new TableInfo.Column("purchase_quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("product_locale", new TableInfo.Column("product_locale", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("locale_reversed", new TableInfo.Column("locale_reversed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("gives", new TableInfo.Column("gives", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // false here mirrors the nullable tag column; marking it true would make the
                // comparison fail.
                _columnsProduct.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("count_down_time", new TableInfo.Column("count_down_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("is_show_hot_tag", new TableInfo.Column("is_show_hot_tag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("is_selected", new TableInfo.Column("is_selected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("equivalent", new TableInfo.Column("equivalent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("require_post_count", new TableInfo.Column("require_post_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("region_id", new TableInfo.Column("region_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("is_vip_product", new TableInfo.Column("is_vip_product", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("is_vest_use", new TableInfo.Column("is_vest_use", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProduct.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProduct = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesProduct = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoProduct = new TableInfo("product", _columnsProduct, _foreignKeysProduct, _indicesProduct);
                final TableInfo _existingProduct = TableInfo.read(_db, "product");
                if (! _infoProduct.equals(_existingProduct)) {
                    return new RoomOpenHelper.ValidationResult(false, "product(com.talsato.getinsfollow.server.update.db.Product).\n"
                            + " Expected:\n" + _infoProduct + "\n"
                            + " Found:\n" + _existingProduct);
                }
                // email_host has two columns: the required host text and the auto-increment id.
                final HashMap<String, TableInfo.Column> _columnsEmailHost = new HashMap<String, TableInfo.Column>(2);
                _columnsEmailHost.put("host", new TableInfo.Column("host", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEmailHost.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEmailHost = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEmailHost = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEmailHost = new TableInfo("email_host", _columnsEmailHost, _foreignKeysEmailHost, _indicesEmailHost);
                final TableInfo _existingEmailHost = TableInfo.read(_db, "email_host");
                if (! _infoEmailHost.equals(_existingEmailHost)) {
                    return new RoomOpenHelper.ValidationResult(false, "email_host(com.talsato.getinsfollow.server.update.db.EmailHost).\n"
                            + " Expected:\n" + _infoEmailHost + "\n"
                            + " Found:\n" + _existingEmailHost);
                }
                // Reached only after all three tables match, in the order app_update, product,
                // email_host.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a02d442da94e21ce9b0d6939663bc1a4", "5555b6cfcea9c2f108faf68d5d0238c1" );
        final Context _context = configuration.context;
        final String _name = configuration.name;
        // The context is checked before the configuration is built, so a missing context fails
        // here with a clear message.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // openHelper is passed as the callback, so the platform helper drives the delegate above
        // on create, upgrade and open. A null name gives an in-memory database, and
        // noBackupDirectory(false) keeps the file in the normal databases directory.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(openHelper).noBackupDirectory(false).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the database was configured to allow
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction goes through the database object rather than directly through _db,
            // so the invalidation tracker learns about the deletes when it ends.
            super.beginTransaction();
            // DELETE keeps the tables and their schema; only rows are removed. If any statement
            // throws, setTransactionSuccessful is skipped and the deletes roll back.
            _db.execSQL("DELETE FROM `app_update`");
            _db.execSQL("DELETE FROM `product`");
            _db.execSQL("DELETE FROM `email_host`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction is always closed, whether it
            // committed or rolled back.
            super.endTransaction();
            // A full WAL checkpoint writes logged pages back into the main file, and the cursor is
            // closed at once because its result is not needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
            // transaction, that transaction is still open after endTransaction, so the compaction
            // is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so an empty list is returned and schema upgrades rely
        // only on the migrations in the configuration.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because no auto-migration needs a spec class.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each of the three DAOs maps to an empty list, meaning none of them needs a type
        // converter supplied by the configuration.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AppUpdateDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ProductDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(EmailHostDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public AppUpdateDao getAppUpdateDao() {
        // Double-checked locking: the fast path returns an existing DAO without locking. The null
        // check is repeated inside the lock because another thread may have created the DAO in the
        // meantime, so at most one AppUpdateDaoImpl is built per database instance.
        if (appUpdateDao != null) {
            return appUpdateDao;
        } else {
            synchronized(this) {
                if(appUpdateDao == null) {
                    appUpdateDao = new AppUpdateDaoImpl(this);
                }
                return appUpdateDao;
            }
        }
    }

    @Override
    public EmailHostDao getEmailHostDao() {
        // Same lazy, lock-guarded creation as getAppUpdateDao; all three getters lock on this
        // object, so they serialize one another only while a DAO is first being created.
        if (emailHostDao != null) {
            return emailHostDao;
        } else {
            synchronized(this) {
                if(emailHostDao == null) {
                    emailHostDao = new EmailHostDaoImpl(this);
                }
                return emailHostDao;
            }
        }
    }

    @Override
    public ProductDao getProductDao() {
        // Same pattern again; the ProductDaoImpl receives this database instance and is then
        // reused for every later call.
        if (productDao != null) {
            return productDao;
        } else {
            synchronized(this) {
                if(productDao == null) {
                    productDao = new ProductDaoImpl(this);
                }
                return productDao;
            }
        }
    }
}
