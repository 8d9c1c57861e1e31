/*
 * Collects each new JWT after a role update. It notes the user's previous role, parses the token
 * through the activity to refresh the user, and marks the user authorized. It then shows the PRO
 * toast only for a business role that differs from the previous one.
 */
package tech.wellera.shieldingtester.android.ui

import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

import tech.wellera.shieldingtester.android.MainActivity
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.data.isBusinessUser

internal class RoleUpdatedCollector(
    private val settings: FragmentSettings,
    private val activity: MainActivity,
    private val isUserAuthorized: MutableState<Boolean>,
) : FlowCollector<String> {
    override suspend fun emit(token: String) {
        // The user is reloaded first so that the previous role comes from the activity's current
        // user rather than a stale field.
        settings.user = activity.getUser()
        val previousRole = settings.user?.role
        activity.parseJWT(token)
        settings.user = activity.getUser()
        isUserAuthorized.value = true
        // Announce the PRO status only when the role has just changed to a business one
        if (settings.user?.role.isBusinessUser()) {
            if (previousRole != settings.user?.role) {
                Toast.makeText(
                    activity,
                    settings.context?.getString(R.string.status_pro),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
