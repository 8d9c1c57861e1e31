/*
 * Click handler that takes the global navigation action to the measurements screen;
 * findNavController throws unless the fragment sits in a navigation host.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.navigation.fragment.findNavController
import tech.wellera.shieldingtester.android.R

internal class GreetingNavigateToMeasurements(
    private val fragment: FragmentExpressTest
) : () -> Unit {
    override fun invoke() {
        fragment.findNavController().navigate(
            R.id.action_global_fragmentMesurements
        )
    }
}
