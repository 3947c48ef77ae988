package screen

import android.content.res.Resources

/**
 * Screen adaptation by density: with designWidth set, the screen width is designWidth dp wide.
 */
object ScreenAdapter {

    /**
     * Zero or less turns adaptation off: adapt() returns before reading or changing any metrics.
     */
    var designWidth = 0

    private var density = 0f
    private var scaledDensity = 0f
    private var densityDpi = 0

    /**
     * Works out the adapted density from the system metrics and applies it to [resources].
     */
    fun adapt(resources: Resources) {
        if (designWidth <= 0) {
            return
        }
        val system = Resources.getSystem().displayMetrics
        // The shorter side is used, so rotation gives the same value; 1080 px wide with
        // designWidth 360 gives 3.0.
        density = minOf(system.widthPixels, system.heightPixels).toFloat() / designWidth
        // Keeps the user's font scale: a system ratio of 1.15 on density 3.0 gives 3.45.
        scaledDensity = density * (system.scaledDensity / system.density)
        // 160 dpi is density 1.0, so 3.0 gives 480.
        densityDpi = (density * 160).toInt()
        resetResources(resources)
    }

    /**
     * Applies the adapted density to [resources]; does nothing before adapt().
     */
    fun resetResources(resources: Resources) {
        if (density <= 0f) {
            return
        }
        resources.displayMetrics.also {
            it.density = density
            it.scaledDensity = scaledDensity
            it.densityDpi = densityDpi
        }
    }
}
