/*
 * Flips the shared password-visibility flag, so each call alternates between showing and hiding
 * the password.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState

internal class PasswordVisibilityToggleAction(
    private val passwordVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
