/*
 * Text field change callback that stores each new TextFieldValue, text plus selection, into the
 * shared email state used by the request.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ResetPasswordEmailChange(
    private val emailTextFieldValue: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
    override fun invoke(newText: TextFieldValue) {
        emailTextFieldValue.value = newText
    }
}
