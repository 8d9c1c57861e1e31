/*
 * Starts a test by setting measurements.isTestStarted before flipping onclickState, so code
 * reacting to that state sees the flag already set.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState

class StartTestAction(
    private val measurements: FragmentMeasurements,
    private val onclickState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        measurements.isTestStarted = true
        onclickState.value = true
    }
}
