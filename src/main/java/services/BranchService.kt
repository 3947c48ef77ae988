package services

import com.syretor.android.framework.services.SyretorCoreService
import kotlinx.coroutines.CoroutineScope
import locale.LocaleChangeListener
import scope.AppScopes

/**
 * A child service run by SyretorCoreService: it gets the service as instance, is told of language
 * changes and has its scope cancelled when the service goes.
 */
internal abstract class BranchService : CoroutineScope by AppScopes.create(), LocaleChangeListener {
    /**
     * Null until the owning service hands itself over. Each BranchService gets a fresh scope from
     * AppScopes.create().
     */
    var instance: SyretorCoreService? = null
}
