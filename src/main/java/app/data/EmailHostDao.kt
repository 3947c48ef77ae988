/*
 * Replaces all stored email hosts by deleting every row, then inserting the new list only when it
 * is non-empty.
 */
package app.data

abstract class EmailHostDao {
    abstract fun getAll(): List<EmailHost>

    abstract fun insertAll(emailHostList: List<EmailHost>)

    abstract fun deleteAll()

    open fun replaceAll(emailHostList: List<EmailHost>) {
        deleteAll()
        if (emailHostList.isNotEmpty()) {
            insertAll(emailHostList)
        }
    }
}
