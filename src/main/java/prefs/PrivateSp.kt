package prefs

import app.prefs.SharedPrefs

/**
 * Private preferences of the feedback screen: email -> time of its last sent feedback.
 */
object PrivateSp {
    /**
     * All callers share this single instance.
     */
    val prefs = SharedPrefs("private_sp")
}
