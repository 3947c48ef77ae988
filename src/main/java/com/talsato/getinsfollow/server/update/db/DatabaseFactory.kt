package com.talsato.getinsfollow.server.update.db

import a1.s_2
import com.syretor.android.framework.SyretorApplication.ContextProvider

object DatabaseFactory : () -> ConfigDatabase {
    /**
     * Each call runs the builder again. Go through ConfigDatabase.mInstance to share one database.
     */
    override fun invoke(): ConfigDatabase {
        val builder = s_2.a(
            ContextProvider.getContext(),
            ConfigDatabase::class.java,
            "config.db"
        )
        // allow queries on the main thread
        builder.h = true
        // journal mode
        builder.i = 1
        // recreate the database when a migration fails
        builder.c()
        val database = builder.b()
        return database
    }
}
