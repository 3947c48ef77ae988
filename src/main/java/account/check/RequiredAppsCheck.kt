package account.check

import account.ServerLocator
import com.talsato.getinsfollow.GetinsFollow

/**
 * 检查服务端配置中声明的依赖 app 是否已安装。
 */
object RequiredAppsCheck {

    /** 缓存一次"是否全部已安装"结果，避免每次都遍历：-1 未检查，0 全部已安装，1 有缺失。*/
    @JvmField
    var cachedResult: Int = -1

    /**
     * 返回 true 表示：
     *   - 没有声明任何依赖 app；或
     *   - 已声明的 packageNames 都已安装。
     * force 为 true 时忽略缓存重新检查。
     */
    @JvmStatic
    fun areRequiredAppsInstalled(force: Boolean): Boolean {
        // A cached 0 or 1 returns at once; force or the initial -1 runs a fresh package scan.
        if (!force && cachedResult >= 0) return cachedResult == 0
        val apps = ServerLocator.server.configService.functionLimitPackages
        if (apps.isEmpty()) {
            cachedResult = 0
            return true
        }
        val installed = GetinsFollow.context.packageManager
            .getInstalledPackages(0)
            .map { it.packageName }
            .toSet()
        // Stops at the first package not installed; duplicate names change nothing.
        val missing = apps.firstOrNull { it !in installed }
        cachedResult = if (missing == null) 0 else 1
        return missing == null
    }
}
