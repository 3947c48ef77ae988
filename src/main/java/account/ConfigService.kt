/*
 * Results come back through function callbacks or an ApiCallback, except the flags, the package
 * list, the domain, the origin and the web URL, which are returned directly; init, checkUpdateNow
 * and the manual update check hand over an AppUpdate that may be null.
 */
package account

import app.data.AppUpdate
import app.data.Product
import callbacks.ApiCallback
import java.io.File

/**
 * Server domains, the app config (updates, products, email hosts, flags) and feedback.
 */
interface ConfigService {
    fun init(callback: (AppUpdate?) -> Unit)

    fun shouldShowVest(): Boolean

    val isOnlineGpEnabled: Boolean

    val functionLimitPackages: List<String>

    fun getDomain(isVest: Boolean): String

    fun loadEmailHosts(callback: (List<String>) -> Unit)

    fun loadProductDetails(callback: (List<Product>, List<Product>) -> Unit)

    fun checkUpdateNow(callback: (AppUpdate?) -> Unit)

    fun getOrigin(): String

    fun getWebFunctionUrl(): String

    fun sendFeedback(email: String, issueType: String, content: String, deviceInfo: String, userAccount: String, packageName: String?, imagePaths: List<File>?, cb: ApiCallback)

    fun refreshDomainConfig(callback: (Boolean) -> Unit)
}
