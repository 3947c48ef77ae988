/*
 * Gives the app one lazily created MainConfig over main_config.
 */
package app.config

import app.prefs.SharedPrefs

class MainConfig : SharedPrefs("main_config") {

    companion object {

        val instance: MainConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MainConfig() }

    }

}
