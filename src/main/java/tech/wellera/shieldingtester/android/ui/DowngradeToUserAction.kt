/*
 * A callback that downgrades the current user to the USER role inside the settings lifecycle
 * scope, with a progress dialog shown while the job runs.
 */
package tech.wellera.shieldingtester.android.ui

import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tech.wellera.shieldingtester.android.MainActivity
import tech.wellera.shieldingtester.android.domain.rest.ChangeRoleBody

internal class DowngradeToUserAction(
    private val settings: FragmentSettings,
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        // Downgrades the account to a regular user; the progress dialog is hidden when the job ends
        settings.lifecycleScope.launch {
            // The dialog goes up first so it covers both the one-second delay and the request.
            settings.setProgressDialog(true)
            Toast.makeText(activity, "Удален статус PRO ", Toast.LENGTH_LONG).show()
            delay(1000L)
            val apiViewModel = settings.apiViewModel
            // The !! calls throw inside the coroutine if the token, user or mail is null, and the
            // job still ends through the completion handler.
            val jwtToken = activity.getJWTToken()!!
            val mail = settings.user!!.mail!!
            apiViewModel.changeRoleBody(jwtToken, ChangeRoleBody(mail, "USER"))
        }.invokeOnCompletion {
            settings.setProgressDialog(false)
        }
    }
}
