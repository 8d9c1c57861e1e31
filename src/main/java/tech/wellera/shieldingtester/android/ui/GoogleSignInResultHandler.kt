/*
 * Turns a Google sign-in result into an API call: the request code picks login or registration,
 * and the account's ID token is sent with a "Bearer " prefix. Afterwards the account email is
 * emitted to the view model's googleSignInEmail flow.
 */
package tech.wellera.shieldingtester.android.ui

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import tech.wellera.shieldingtester.android.utils.Constants

internal class GoogleSignInResultHandler(
    private val requestCode: Int,
    private val autentification: FragmentAutentification,
    private val account: GoogleSignInAccount?
) {
    suspend operator fun invoke() {
        // Any other request code makes no API call, but the email is still emitted below.
        when (requestCode) {
            // login
            Constants.AUTH_MODE_LOGIN -> {
                val idToken = "Bearer ${account!!.idToken}"
                autentification.apiViewModel.googleLogin(idToken)
            }

            // registration
            Constants.AUTH_MODE_REGISTER -> {
                val idToken = "Bearer ${account!!.idToken}"
                autentification.apiViewModel.googleRegistration(idToken)
            }

            else -> {
                // Do nothing
            }
        }
        // Runs for every request code, so the account and its email must both be non-null here or
        // this throws.
        autentification.apiViewModel.googleSignInEmail.emit(account!!.email!!)
    }
}
