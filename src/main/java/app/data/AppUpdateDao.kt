/*
 * Replaces the whole stored set of app updates by deleting every row, then inserting the new list
 * only when it is non-empty.
 */
package app.data

abstract class AppUpdateDao {
    abstract fun getAll(): List<AppUpdate>

    abstract fun insertAll(appUpdateList: List<AppUpdate>)

    abstract fun deleteAll()

    open fun replaceAll(appUpdateList: List<AppUpdate>) {
        deleteAll()
        if (appUpdateList.isNotEmpty()) {
            insertAll(appUpdateList)
        }
    }
}
