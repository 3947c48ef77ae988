package app.prefs

class DefaultAppConfig : Preferences("syretor_def_app_config") {

    /**
     * Yields 0 on a new install and when the key is absent.
     */
    fun getOldVersion() = getLong("old_version")

    interface VersionListener {
        fun onNewInstall()
        fun onSameVersion()
        fun onUpgrade(old: Long)
    }

}
