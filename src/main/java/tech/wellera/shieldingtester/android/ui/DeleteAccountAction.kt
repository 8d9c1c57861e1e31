/*
 * A no-argument callback that asks the view model to delete the current user's account,
 * authenticated by the activity's JWT.
 */
package tech.wellera.shieldingtester.android.ui

import tech.wellera.shieldingtester.android.MainActivity

internal class DeleteAccountAction(
    private val settings: FragmentSettings,
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        val apiViewModel = settings.apiViewModel
        // Each !! throws if the token, user or mail is null.
        val jwtToken = activity.getJWTToken()!!
        val mail = settings.user!!.mail!!
        apiViewModel.deleteAccount(jwtToken, mail)
    }
}
