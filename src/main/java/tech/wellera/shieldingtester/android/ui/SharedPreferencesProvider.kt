/*
 * When invoked, resolves SharedPreferences through the Koin instance reachable from the given
 * component callbacks.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.ComponentCallbacks
import android.content.SharedPreferences
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SharedPreferencesProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> SharedPreferences {
    /**
     * The lookup goes straight to the root scope, and the qualifier and parameters must match a
     * SharedPreferences definition registered there.
     */
    override fun invoke(): SharedPreferences =
        callbacks.getKoin().scopeRegistry.rootScope.get<SharedPreferences>(qualifier, parameters)
}
