/*
 * Collects API error models from a flow and reports each one on the authentication fragment with
 * an error dialog.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import tech.wellera.shieldingtester.android.data.ApiErrorModel
import tech.wellera.shieldingtester.android.utils.Constants

internal class ApiErrorCollector(
    private val context: Context,
    private val autentification: FragmentAutentification
) : FlowCollector<ApiErrorModel> {
    override suspend fun emit(value: ApiErrorModel) {
        // The match is exact, so any change in the server's wording skips the toast and redirect.
        // The error dialog below still appears for this error too, after the confirmation-code
        // navigation.
        if (value.serverErrorMessage == "Account not activated, wait for activation") {
            Toast.makeText(
                context,
                "Your account is not activated, please, complete verification",
                Toast.LENGTH_SHORT
            ).show()
            autentification.goToConfirmCodeScreen(Constants.AUTH_MODE_REGISTER)
        }
        autentification.errorDialog(context, value)
    }
}
