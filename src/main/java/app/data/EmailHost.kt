/*
 * Pairs a host string with a row id that defaults to 0.
 */
package app.data

data class EmailHost(
    val host: String,
    val id: Long = 0
)
