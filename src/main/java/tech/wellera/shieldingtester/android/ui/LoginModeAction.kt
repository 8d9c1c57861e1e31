/*
 * Sets the shared mode state to LOGIN, so the next submit calls login and composables reading the
 * mode recompose.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState
import tech.wellera.shieldingtester.android.ui.FragmentAutentification.AuthMode

/**
 * Вход
 * */
internal class LoginModeAction(
    private val authMode: MutableState<AuthMode>,
) : () -> Unit {
    override fun invoke() {
        authMode.value = AuthMode.LOGIN
    }
}
