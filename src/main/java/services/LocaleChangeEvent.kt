package services

import java.util.Locale

/**
 * Tells one child service of the new locale.
 */
internal class LocaleChangeEvent(private val locale: Locale) : (BranchService) -> Unit {
    /**
     * Holds only the locale, so one event can be applied to any number of services.
     */
    override fun invoke(service: BranchService) = service.onLocaleChanged(locale)
}
