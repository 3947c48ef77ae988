/*
 * Response callback that appends the "site" array of a successful JSON body to the caller's
 * emailHosts list and records email_host_update_time in ApiConfig. A failed response and a parse
 * error are only logged.
 */
package app.update

import app.log.DbLogger
import http.ApiResponse
import org.json.JSONObject as JsonObject

class EmailHostUpdateHandler(
    private val emailHosts : MutableList<String>
) : (ApiResponse) -> Unit {

    override fun invoke(response: ApiResponse) {
        if (!response.isSuccess) {
            DbLogger.instance.log("[warn]api-${AppUpdateManager.TAG}, update support email host fail, $response")
        } else {
            try {
                val jsonObject = JsonObject(response.body())
                val hostsArray = jsonObject.getJSONArray("site")
                for (index in 0 until hostsArray.length()) {
                    // Hosts are appended to what the list already holds. If parsing fails partway,
                    // entries added so far remain and no timestamp is written.
                    emailHosts.add(hostsArray.getString(index))
                }
                if (emailHosts.isEmpty()) {
                    DbLogger.instance.log("[info]api-${AppUpdateManager.TAG}, new support email host list is empty.")
                }
                ApiConfig.instance.putLong("email_host_update_time", System.currentTimeMillis())
            } catch (exception: Exception) {
                DbLogger.instance.log("[warn]api-${AppUpdateManager.TAG}, parse support email host fail, $exception")
            }
        }
    }
}
