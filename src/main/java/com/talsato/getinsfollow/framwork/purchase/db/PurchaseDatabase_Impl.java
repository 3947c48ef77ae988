/*
 * Implements a Room database with a single purchase_info table keyed by orderId. createOpenHelper
 * wraps a RoomOpenHelper delegate, which creates, drops, validates and opens the schema, in the
 * SQLite open helper from the configured factory. onOpen stores the database handle and starts
 * invalidation tracking before it notifies the registered callbacks. purchaseDao creates the DAO
 * lazily, at most once per database instance. clearAllTables deletes every row in a transaction,
 * then runs a checkpoint and a vacuum.
 */
package com.talsato.getinsfollow.framwork.purchase.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import android.content.Context;

import androidx.room.InvalidationTracker;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import purchasedao.PurchaseDao;
import purchasedao.PurchaseDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchaseDatabase_Impl extends PurchaseDatabase {
    /**
     * Always 0. It is used only as the start index of the callback loops.
     */
    public static final int initVersion;
    /**
     * volatile so that the unlocked read in purchaseDao sees a DAO that was fully built inside the
     * synchronized block.
     */
    public volatile PurchaseDao purchaseDaoImpl;

    static {
        initVersion = 0;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Only purchase_info is tracked; the two empty maps mean there are no shadow tables and no
        // view-to-table mappings.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "purchase_info");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version. RoomOpenHelper compares it with the version stored in the
        // file to decide between creating, migrating, or just opening.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // All five columns are NOT NULL, and orderId is the primary key, so a second row
                // with the same orderId conflicts with the first.
                database.execSQL("CREATE TABLE IF NOT EXISTS `purchase_info` (`orderId` TEXT NOT NULL, `originalJson` TEXT NOT NULL, `signature` TEXT NOT NULL, `productId` INTEGER NOT NULL, `acknowledged` INTEGER NOT NULL, PRIMARY KEY(`orderId`))");
                // room_master_table holds the schema identity hash in row 42. On open,
                // RoomOpenHelper compares that row with the hash passed to its constructor below.
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '92bf1f41194d8843adf4e078ab6e23b2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `purchase_info`");
                // mCallbacks is null when no callbacks were registered, so the loop is skipped.
                if (PurchaseDatabase_Impl.this.mCallbacks != null) {
                    int size = PurchaseDatabase_Impl.this.mCallbacks.size();
                    for (int i = PurchaseDatabase_Impl.initVersion; i < size; i++) {
                        // Registered callbacks only have to be non-null here.
                        PurchaseDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
                // Runs before any migration step; it removes FTS sync triggers so migrations can
                // change tables freely.
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            public void onCreate(SupportSQLiteDatabase database) {
                if (PurchaseDatabase_Impl.this.mCallbacks != null) {
                    int size = PurchaseDatabase_Impl.this.mCallbacks.size();
                    for (int i = PurchaseDatabase_Impl.initVersion; i < size; i++) {
                        // Registered callbacks only have to be non-null here.
                        PurchaseDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The handle is stored before the invalidation tracker init and the callbacks, so both run with it
                // already set.
                PurchaseDatabase_Impl.this.mDatabase = database;
                // Uses the handle just stored to set up change tracking for purchase_info before
                // callbacks might query.
                PurchaseDatabase_Impl.this.internalInitInvalidationTracker(database);
                if (PurchaseDatabase_Impl.this.mCallbacks != null) {
                    int size = PurchaseDatabase_Impl.this.mCallbacks.size();
                    for (int i = PurchaseDatabase_Impl.initVersion; i < size; i++) {
                        PurchaseDatabase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Builds the schema the entity expects. The fourth argument is the primary key
                // position: 1 for orderId and 0 for every other column.
                HashMap hashMap = new HashMap(5);
                hashMap.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 1, null, 1));
                hashMap.put("originalJson", new TableInfo.Column("originalJson", "TEXT", true, 0, null, 1));
                hashMap.put("signature", new TableInfo.Column("signature", "TEXT", true, 0, null, 1));
                hashMap.put("productId", new TableInfo.Column("productId", "INTEGER", true, 0, null, 1));
                hashMap.put("acknowledged", new TableInfo.Column("acknowledged", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo = new TableInfo("purchase_info", hashMap, new HashSet(0), new HashSet(0));
                TableInfo read = TableInfo.read(database, "purchase_info");
                // A mismatch returns a failed result with the expected and found table text, and
                // RoomOpenHelper turns that into an exception on open.
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "purchase_info(com.talsato.getinsfollow.framwork.purchase.db.entity.PurchaseInfo).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "92bf1f41194d8843adf4e078ab6e23b2", "488798d1ae995141c4d9c7e237a67b47");
        Context context = configuration.context;
        String name = configuration.name;
        // Checked before the builder runs, because the open helper configuration needs a context.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // noBackupDirectory(false) keeps the database file in the normal database location.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).noBackupDirectory(false).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public void clearAllTables() {
        // Fails fast on the main thread, because the delete and the vacuum below are blocking disk
        // work.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `purchase_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL WAL checkpoint writes the deleted pages back to the main file. VACUUM runs
            // only outside a transaction, because SQLite rejects VACUUM inside one.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto migrations are declared, so the list is empty.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // The DAO needs no type converters, so it maps to an empty list.
        hashMap.put(PurchaseDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public PurchaseDao purchaseDao() {
        // Fast path that takes no lock once the DAO exists.
        if (this.purchaseDaoImpl != null) {
            return this.purchaseDaoImpl;
        }
        synchronized (this) {
            // Checked again under the lock so that two threads that both passed the first check
            // still create only one PurchaseDaoImpl.
            if (this.purchaseDaoImpl == null) {
                this.purchaseDaoImpl = new PurchaseDaoImpl(this);
            }
            return this.purchaseDaoImpl;
        }
    }
}
