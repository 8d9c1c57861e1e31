/*
 * Composable icon button that shows and toggles password visibility from a shared boolean state.
 * The icon and its accessibility description are picked from the current value on each
 * recomposition, and a click hands off to PasswordVisibilityToggleAction.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import tech.wellera.shieldingtester.android.R

internal class PasswordVisibilityButton(
    private val autentification: FragmentAutentification,
    private val passwordVisible: MutableState<Boolean>
) : @Composable (() -> Unit) {

    @Composable
    override fun invoke() {
        // A true state shows the Visibility icon with the hide description, and false shows
        // VisibilityOff with the show description.
        val image =
            if (passwordVisible.value) {
                Icons.Filled.Visibility
            } else {
                Icons.Filled.VisibilityOff
            }

        val description =
            if (passwordVisible.value) {
                autentification.getString(R.string.hide_password)
            } else {
                autentification.getString(R.string.show_password)
            }

        // Keyed on the state object, so one click action is kept across recompositions and
        // replaced only when a different state instance is passed in.
        val onClick = remember(passwordVisible) { PasswordVisibilityToggleAction(passwordVisible) }

        IconButton(onClick = onClick) {
            // Builds the icon content object and invokes it at once inside the button's content.
            VisibilityIcon(image, description)()
        }
    }
}
