package app.prefs

import android.content.SharedPreferences

/**
 * Can be passed to SharedPrefs.edit to write one int key.
 */
class PutIntAction(private val key: String, private val value: Int) : (SharedPreferences.Editor) -> Unit {

    override fun invoke(editor: SharedPreferences.Editor) {
        editor.putInt(key, value)
    }

}
