package hideapi

import android.app.Application

/**
 * Stand-in: the release build lifted the platform's hidden-API restrictions here. Nothing in this
 * build needs them lifted, so this does nothing.
 */
object HideAPICheck {

    /**
     * The parameter is kept for the callers' signature, but nothing reads it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun checkHideAPI(application: Application) {
    }
}
