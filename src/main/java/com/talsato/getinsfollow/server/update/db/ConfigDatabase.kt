package com.talsato.getinsfollow.server.update.db

import a1.t_2
import app.data.AppUpdateDao
import app.data.EmailHostDao
import app.data.ProductDao
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

abstract class ConfigDatabase : t_2() {

    abstract fun getUpdateRecordDao(): EmailHostDao

    abstract fun getRemoteConfigDao(): AppUpdateDao

    abstract fun getFlagDao(): ProductDao

    companion object {

        /**
         * Built on first access. SYNCHRONIZED keeps concurrent first callers from building two
         * databases.
         */
        val mInstance: ConfigDatabase by lazy(LazyThreadSafetyMode.SYNCHRONIZED, DatabaseFactory)

    }

}
