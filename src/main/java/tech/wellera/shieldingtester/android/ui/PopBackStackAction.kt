/*
 * Pops the fragment's navigation back stack through its NavController, returning to the previous
 * destination if there is one.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.navigation.fragment.findNavController

internal class PopBackStackAction(
    private val fragment: FragmentAutentification,
) : () -> Unit {
    override fun invoke() {
        fragment.findNavController()
            .popBackStack()
    }
}
