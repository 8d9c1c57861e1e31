/*
 * Submits the authentication form: it launches a coroutine in the fragment's lifecycle scope,
 * shows the progress dialog, and calls the view model method for the current mode, reading email
 * and password from the shared Compose state. The dialog is hidden in a completion handler, so it
 * is cleared whether the call returns, throws or is cancelled.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tech.wellera.shieldingtester.android.ui.FragmentAutentification.AuthMode

/**
 * Отсылка авторизации
 * */
internal class AuthSubmitAction(
    private val fragment: FragmentAutentification,
    private val authMode: MutableState<AuthMode>,
    private val confirmationCode: String?,
    private val emailTextFieldValue: MutableState<TextFieldValue>,
    private val password: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        fragment.lifecycleScope.launch {
            fragment.setProgressDialog(true)
            when (authMode.value) {
                AuthMode.LOGIN -> {
                    fragment.apiViewModel.login(
                        emailTextFieldValue.value.text,
                        password.value
                    )
                }
                // The email and password are stored on the fragment before the registration call
                // starts.
                AuthMode.REGISTRATION -> {
                    fragment.emailUser = emailTextFieldValue.value.text
                    fragment.pass = password.value
                    fragment.apiViewModel.registration(
                        emailTextFieldValue.value.text,
                        password.value
                    )
                }
                // With a null confirmation code nothing is sent, yet the dialog is still shown and
                // then hidden by the completion handler.
                AuthMode.RESET_PASSWORD -> {
                    confirmationCode?.let {
                        fragment.emailUser = emailTextFieldValue.value.text
                        fragment.apiViewModel.setNewPassword(
                            emailTextFieldValue.value.text,
                            confirmationCode,
                            password.value
                        )
                    }
                }
                else -> Unit
            }
        }.invokeOnCompletion { fragment.setProgressDialog(false) }
    }
}
