/*
 * Room database with one PurchaseInfo table, reached through a single lazily built instance in the
 * companion.
 */
package com.talsato.getinsfollow.framwork.purchase.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import purchasedao.PurchaseDao
import billing.PurchaseInfo
import com.syretor.android.framework.ContextProvider

@Database(entities = [PurchaseInfo::class], version = 1, exportSchema = false)
abstract class PurchaseDatabase : RoomDatabase() {

    abstract fun purchaseDao(): PurchaseDao

    companion object {
        /**
         * Built once, on first access from any thread; ContextProvider.mContext must already be
         * set by then.
         */
        val mInstance: PurchaseDatabase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Main-thread queries are allowed, so DAO calls on the UI thread do not throw. At
            // schema version 1, a later version bump without a migration drops the stored purchase
            // rows.
            Room.databaseBuilder(ContextProvider.mContext, PurchaseDatabase::class.java, "purchase_info.db")
                    .allowMainThreadQueries()
                    .setJournalMode(RoomDatabase.JournalMode.AUTOMATIC)
                    // Recreate the database instead of crashing when a migration fails
                    .fallbackToDestructiveMigration()
                    .build()
        }

        fun getInstance(): PurchaseDatabase = mInstance
    }
}
