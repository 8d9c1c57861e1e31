/*
 * Composable label for the password field, showing the general password string resource looked up
 * through the fragment on each composition.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import tech.wellera.shieldingtester.android.R

internal class PasswordLabel(
    private val fragment: FragmentAutentification,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = fragment.getString(R.string.general_password)
        )
    }
}
