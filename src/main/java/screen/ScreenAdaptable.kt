package screen

/**
 * An activity that says whether the app's screen adaptation applies to it.
 */
interface ScreenAdaptable {
    /**
     * Returning false opts this activity out of the app's screen adaptation.
     */
    fun isScreenAdaptEnabled(): Boolean
}
