/*
 * Click handler that runs the reset-password request in the fragment's lifecycle coroutine scope.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class ResetPasswordClick(
    private val autentification: FragmentAutentification,
    private val emailTextFieldValue: MutableState<TextFieldValue>
) : () -> Unit {
    override fun invoke() {
        // When the job ends by success, failure or cancellation, the completion handler hides the
        // progress dialog the request showed.
        autentification.lifecycleScope.launch {
            ResetPasswordRequest(autentification, emailTextFieldValue).invoke()
        }.invokeOnCompletion(ResetPasswordRequestCompletion(autentification))
    }
}
