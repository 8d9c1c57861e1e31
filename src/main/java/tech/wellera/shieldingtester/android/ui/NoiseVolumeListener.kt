/*
 * Slider callback that stores each new position in state and passes the same value unchanged to
 * the noise generator's volume.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState

class NoiseVolumeListener(
    private val measurements: FragmentMeasurements,
    private val sliderPositionState: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(newValue: Float) {
        sliderPositionState.value = newValue
        measurements.noiseGenerator.setVolume(newValue)
    }
}
