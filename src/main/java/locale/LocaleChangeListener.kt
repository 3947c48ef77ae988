/*
 * A callback interface with one method that receives the newly applied locale.
 */
package locale

import java.util.Locale

interface LocaleChangeListener {
    fun onLocaleChanged(newLocale: Locale)
}
