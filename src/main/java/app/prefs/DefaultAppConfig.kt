package app.prefs

class DefaultAppConfig : SharedPrefs("syretor_def_app_config") {

    /**
     * Yields 0 on a new install and when the key is absent.
     */
    fun getOldVersion() = getLong("old_version")

    /**
     * The app version recorded by the last version check.
     */
    fun versionCode() = getLong("curr_version")

    interface VersionListener {
        fun onNewInstall()
        fun onSameVersion()
        fun onUpgrade(old: Long)
    }

}
