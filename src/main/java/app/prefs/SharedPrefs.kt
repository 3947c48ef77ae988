/*
 * Wraps one named SharedPreferences file with typed getters and putters. Reads go straight to
 * prefs. Every put goes through edit, which applies the changes in memory at once and writes them
 * to disk asynchronously.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.syretor.android.framework.SyretorApplication

open class SharedPrefs(name: String, context: Context = SyretorApplication.getContext(), mode: Int = Context.MODE_PRIVATE) {

    /**
     * The given context is used only when applicationContext is null.
     */
    val prefs: SharedPreferences = (context.applicationContext ?: context).getSharedPreferences(name, mode)

    open fun putString(key: String, value: String?) {
        edit { putString(key, value) }
    }

    @JvmOverloads
    open fun getString(key: String, defaultValue: String? = null): String? {
        return prefs.getString(key, defaultValue)
    }

    open fun putLong(key: String, value: Long) {
        edit { putLong(key, value) }
    }

    @JvmOverloads
    open fun getLong(key: String, defaultValue: Long = 0L): Long {
        return prefs.getLong(key, defaultValue)
    }

    open fun putBoolean(key: String, value: Boolean) {
        edit { putBoolean(key, value) }
    }

    @JvmOverloads
    open fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    fun edit(action: SharedPreferences.Editor.() -> Unit) {
        // The first apply is Kotlin's scope function, which runs action on the new editor. The
        // second is the editor's own commit.
        prefs.edit().apply(action).apply()
    }

}
