/*
 * Composable row content for a button label: white text with 40 dp horizontal padding, whose
 * string resource is the auth mode's buttonTextConfirmScreen.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ResetPasswordButtonLabel(
    private val autentification: FragmentAutentification,
    private val authMode: FragmentAutentification.AuthMode
) : @Composable ((RowScope) -> Unit) {
    @Composable
    override fun invoke(scope: RowScope) {
        // The string is resolved through the fragment, so the fragment must be attached to a
        // context when this composes.
        with(scope) {
            Text(
                text = autentification.getString(authMode.buttonTextConfirmScreen),
                modifier = Modifier.padding(horizontal = 40.dp),
                color = Color.White
            )
        }
    }
}
