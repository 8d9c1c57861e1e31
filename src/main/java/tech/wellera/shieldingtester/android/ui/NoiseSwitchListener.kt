/*
 * Handles noise-switch toggles by recording the new checked value, then playing or stopping
 * measurements.noiseGenerator; while a test is running, turning noise on is refused.
 */
package tech.wellera.shieldingtester.android.ui

import android.widget.Toast

import androidx.compose.runtime.MutableState

import tech.wellera.shieldingtester.android.R

class NoiseSwitchListener(
    private val checkedState: MutableState<Boolean>,
    private val measurements: FragmentMeasurements
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        checkedState.value = isChecked
        if (measurements.isTestStarted) {
            if (isChecked) {
                Toast.makeText(
                    measurements.context,
                    measurements.getString(R.string.toast_noise_gen_not_available),
                    Toast.LENGTH_LONG
                ).show()
                // Reverts the write made at the start, so the switch snaps back to off after the
                // toast.
                checkedState.value = false
            } else {
                // Switching noise off is still allowed during a test.
                measurements.noiseGenerator.stop()
            }
        } else {
            if (isChecked) {
                measurements.noiseGenerator.play()
            } else {
                measurements.noiseGenerator.stop()
            }
        }
    }
}
