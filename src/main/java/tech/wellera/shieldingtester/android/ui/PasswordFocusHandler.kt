/*
 * Shows a short toast when the password field loses focus with a non-blank value under six
 * characters; for example, five characters warn, six do not, and blank values never warn.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class PasswordFocusHandler(
    private val context: Context,
    private val password: MutableState<String>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (!focusState.isFocused && password.value.isNotBlank() && password.value.length < 6) {
            Toast.makeText(context, "Password must contain more than 6 symbols", Toast.LENGTH_SHORT).show()
        }
    }
}
