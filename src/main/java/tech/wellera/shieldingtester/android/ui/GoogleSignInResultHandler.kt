package tech.wellera.shieldingtester.android.ui

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

internal class GoogleSignInResultHandler(
    private val requestCode: Int,
    private val autentification: FragmentAutentification,
    private val account: GoogleSignInAccount?
) {
    suspend operator fun invoke() {
        // Request code 1 logs in and 2 registers; any other code skips the server call.
        when (requestCode) {
            // login
            1 -> {
                // The account must be non-null for codes 1 and 2, or this throws.
                val idToken = "Bearer ${account!!.idToken}"
                autentification.apiViewModel.googleLogin(idToken)
            }

            // registration
            2 -> {
                val idToken = "Bearer ${account!!.idToken}"
                autentification.apiViewModel.googleRegistration(idToken)
            }

            else -> {
                // Do nothing
            }
        }
        // Runs for every request code, so a null account or email throws even when no call was
        // made.
        autentification.apiViewModel.googleSignInEmail.emit(account!!.email!!)
    }
}
