package com.talsato.getinsfollow.server.update.db

import androidx.room.Room
import androidx.room.RoomDatabase
import com.syretor.android.framework.ContextProvider

object DatabaseFactory : () -> ConfigDatabase {
    /**
     * Each call runs the builder again. Go through ConfigDatabase.instance to share one database.
     */
    override fun invoke(): ConfigDatabase {
        val builder = Room.databaseBuilder(
            ContextProvider.mContext,
            ConfigDatabase::class.java,
            "config.db"
        )
        // allow queries on the main thread
        builder.allowMainThreadQueries()
        // journal mode
        builder.setJournalMode(RoomDatabase.JournalMode.AUTOMATIC)
        // recreate the database when a migration fails
        builder.fallbackToDestructiveMigration()
        val database = builder.build()
        return database
    }
}
