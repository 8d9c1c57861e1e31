/*
 * Suspending reset-password step that shows the progress dialog first. It then asks the view model
 * to reset the password for the email field's current text, sent exactly as typed.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ResetPasswordRequest(
    private val autentification: FragmentAutentification,
    private val emailTextFieldValue: MutableState<TextFieldValue>
) {
    suspend operator fun invoke() {
        autentification.setProgressDialog(true)
        autentification.apiViewModel.resetPassword(emailTextFieldValue.value.text)
    }
}
