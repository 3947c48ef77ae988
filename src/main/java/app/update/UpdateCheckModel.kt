package app.update

import app.config.MainConfig

/**
 * Keeps the time of the last normal (not forced) update prompt, which starts the 4-hour quiet
 * window of automatic checks.
 */
object UpdateCheckModel {
    /**
     * Never returns null; the nullable type only lets callers use safe calls.
     */
    fun getInstance(): UpdateCheckModel? = this

    fun setLastUpdateTime() {
        MainConfig.instance.putLong("last_normal_update_time", System.currentTimeMillis())
    }
}
