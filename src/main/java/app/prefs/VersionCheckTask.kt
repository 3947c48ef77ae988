/*
 * Stores the running version in DefaultAppConfig and posts onNewInstall, onSameVersion or
 * onUpgrade to the main thread.
 */
package app.prefs

import app.threading.MainThread

class VersionCheckTask(
    private val currentVersion: Long,
    private val listener: DefaultAppConfig.VersionListener
) : Runnable {

    override fun run() {
        val config = DefaultAppConfig()
        // A missing flag defaults to true, so a first run counts as a new install.
        if (config.getBoolean("is_new_install", true)) {
            config.putBoolean("is_new_install", false)
            // 记录版本号信息
            config.putLong("old_version", 0)
            config.putLong("curr_version", currentVersion)
            MainThread.post { listener.onNewInstall() }
        } else if (currentVersion <= config.getLong("curr_version")) {
            MainThread.post { listener.onSameVersion() }
        } else {
            config.putLong("old_version", config.getLong("curr_version"))
            config.putLong("curr_version", currentVersion)
            MainThread.post { listener.onUpgrade(config.getOldVersion()) }
        }
    }

}
