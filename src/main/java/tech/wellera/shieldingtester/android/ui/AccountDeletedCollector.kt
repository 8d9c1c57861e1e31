/*
 * Handles each emitted account string by logging out through the settings, clearing the Compose
 * authorization flag and showing a long toast that names the removed account.
 */
package tech.wellera.shieldingtester.android.ui

import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class AccountDeletedCollector(
    private val settings: FragmentSettings,
    private val isUserAuthorized: MutableState<Boolean>,
) : FlowCollector<String> {
    override suspend fun emit(account: String) {
        settings.logOut()
        // Anything reading this state recomposes as signed out.
        isUserAuthorized.value = false
        Toast.makeText(
            settings.context,
            "Your account ${ account } was removed",
            Toast.LENGTH_LONG
        ).show()
    }
}
