/*
 * Text-field callback that stores each new value, with its selection, in the shared email state
 * the submit action reads.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class EmailChangeHandler(
    private val emailTextFieldValue: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(newText: TextFieldValue) {
        emailTextFieldValue.value = newText
    }
}
