/*
 * Room database that exposes the email-host, app-update and product DAOs. DatabaseFactory builds
 * the shared instance once, under a lock, on first access.
 */
package com.talsato.getinsfollow.server.update.db

import androidx.room.RoomDatabase
import app.data.AppUpdateDao
import app.data.EmailHostDao
import app.data.ProductDao
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

abstract class ConfigDatabase : RoomDatabase() {

    abstract fun getEmailHostDao(): EmailHostDao

    abstract fun getAppUpdateDao(): AppUpdateDao

    abstract fun getProductDao(): ProductDao

    companion object {

        val instance: ConfigDatabase by lazy(LazyThreadSafetyMode.SYNCHRONIZED, DatabaseFactory)

    }

}
