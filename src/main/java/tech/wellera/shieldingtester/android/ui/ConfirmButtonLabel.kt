/*
 * Composable content for the confirm button's row that shows the current mode's confirm-screen
 * text resource in white, with 40 dp horizontal padding.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tech.wellera.shieldingtester.android.ui.FragmentAutentification.AuthMode

internal class ConfirmButtonLabel(
    private val fragment: FragmentAutentification,
    private val authMode: MutableState<AuthMode>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading authMode.value here makes the label recompose with new text when the mode
        // changes; the row scope argument is unused.
        Text(
            text = fragment.getString(authMode.value.buttonTextConfirmScreen),
            modifier = Modifier.padding(horizontal = 40.dp),
            color = Color.White,
        )
    }
}
