/*
 * Launches the Google client's sign-in intent for a result, with authorizationMode as the request
 * code that comes back with the fragment's activity result.
 */
package tech.wellera.shieldingtester.android.ui

import com.google.android.gms.auth.api.signin.GoogleSignInClient

/**
 * Авторизация через Google
 * */
internal class GoogleSignInAction(
    private val fragment: FragmentAutentification,
    private val signInClient: GoogleSignInClient,
    private val authorizationMode: Int
) : () -> Unit {
    override fun invoke() {
        fragment.startActivityForResult(
            signInClient.signInIntent,
            authorizationMode
        )
    }
}
