package app.config

import app.prefs.Preferences

class MainConfig : Preferences("main_config") {

    companion object {

        /**
         * Created on first access; synchronized so concurrent callers get one instance.
         */
        val instance: MainConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MainConfig() }

    }

}
