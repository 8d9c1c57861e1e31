/*
 * Hands RESET_PASSWORD to the fragment's reGreeting, instead of setting the mode state directly as
 * the login action does.
 */
package tech.wellera.shieldingtester.android.ui

import tech.wellera.shieldingtester.android.ui.FragmentAutentification.AuthMode

/**
 * Восстановление пароля
 * */
internal class ResetPasswordAction(
    private val fragment: FragmentAutentification,
) : () -> Unit {
    override fun invoke() {
        fragment.reGreeting(AuthMode.RESET_PASSWORD)
    }
}
