package app.refresh

import android.os.Handler
import android.os.Looper

class RefreshManager {
    private val lastCallTimes = HashMap<String, Long>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs [cb] with 0 at once, unless [key] was used within the last minute; then [cb] gets 1 a
     * second later.
     */
    fun throttle(key: String, cb: (Int) -> Unit) {
        val lastTime = lastCallTimes[key]
        // The time is stored only on immediate runs, so the minute counts from the last immediate
        // call and delayed calls never extend it.
        if (lastTime != null && System.currentTimeMillis() - lastTime < 60000) {
            mainHandler.postDelayed({ cb(1) }, 1000)
        } else {
            lastCallTimes[key] = System.currentTimeMillis()
            cb(0)
        }
    }

    companion object {
        val instance: RefreshManager by lazy { RefreshManager() }
    }
}
