/*
 * Stores each typed password in the shared state that the submit action and the focus check read.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState

internal class PasswordChangeHandler(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        password.value = it
    }
}
