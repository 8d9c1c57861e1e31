/*
 * Composable label for the email field. Its text comes from the general_email string resource
 * resolved through the fragment, which must be attached to a context.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import tech.wellera.shieldingtester.android.R

internal class ResetPasswordEmailLabel(
    private val autentification: FragmentAutentification
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Text(text = autentification.getString(R.string.general_email))
    }
}
