/*
 * Back action that pops the fragment's navigation back stack, returning to the previous
 * destination.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.navigation.fragment.findNavController

internal class ResetPasswordBackAction(
    private val autentification: FragmentAutentification
) : () -> Unit {
    override fun invoke() {
        autentification.findNavController().popBackStack()
    }
}
