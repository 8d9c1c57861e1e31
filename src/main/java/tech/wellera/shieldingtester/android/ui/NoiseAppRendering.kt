/*
 * Builds the Compose UI for the noise generator section and wires its switch, animation and volume
 * slider to FragmentMeasurements. One MutableState<Boolean> is shared by the switch and the
 * animation, so flipping it swaps the looping Lottie animation for an empty spacer. The switch
 * handler writes that state only when turning off. Turning on just launches a Bluetooth connect
 * permission request, and nothing in this code sets the state to true. The slider holds its own
 * remembered position and forwards each change, scaled, to changeNoiseVolume. Each private value
 * here is a getter, so every read returns a freshly built lambda.
 */
package tech.wellera.shieldingtester.android.ui

import android.Manifest
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.LottieConstants

import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.theme.BlackBackground
import tech.wellera.shieldingtester.android.ui.theme.MainColorBlue
import tech.wellera.shieldingtester.android.ui.theme.SecondMicColor

/**
 * Curried handler: the first call binds the measurements object and the slider state and returns
 * the onValueChange callback. The slider state must be written inside the callback, or the thumb
 * would not move.
 */
private val noiseAppSliderListener: (measurements: FragmentMeasurements, sliderValue: MutableState<Float>) -> (Float) -> Unit get() = { measurements, sliderValue ->
    { newVol ->
        sliderValue.value = newVol
        // The 0 to 100 slider range is scaled into 0 to 0.1. For example, a position of 50 sends
        // 0.05 and the full position of 100 sends 0.1.
        measurements.changeNoiseVolume(newVol * 0.001f)
    }
}
/**
 * Builds the onCheckedChange callback. The switch's shown state follows checkedState only, so the
 * two branches below decide whether the toggle is reflected at all.
 */
private val noiseAppSwitchListener: (checkedState: MutableState<Boolean>, measurements: FragmentMeasurements) -> (Boolean) -> Unit get() = { checkedState, measurements ->
    { isChecked ->
        if (!isChecked) {
            // Only reached when isChecked is false, so this always stores false before the tester
            // is reset.
            checkedState.value = isChecked
            measurements.resetNoiseTester()
        } else {
            // checkedState is not written on this path, so the switch stays visually off after
            // this request until checkedState is set elsewhere.
            measurements.requestPermissionLauncherNoiseApp.launch(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }
}
/**
 * Empty callback passed as onValueChangeFinished, so releasing the thumb triggers no extra work
 * beyond the per-change updates.
 */
private val noiseAppSliderFinished: () -> Unit get() = {
}
private val noiseAppAnimation: @Composable (
    composition: LottieCompositionResult,
    fragmentMeasurements: FragmentMeasurements,
    checkedState: MutableState<Boolean>
) -> Unit get() = { composition, _, checkedState ->
    if (checkedState.value) {
        LottieAnimation(
            composition = composition.value,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            iterations = LottieConstants.IterateForever
        )
    } else {
        // Keeps a fixed 64 dp gap in the layout while the generator is off.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
        )
    }
}

/**
 * Content of the noise generator section: header with an on/off switch, the running animation,
 * the volume slider drawn over the Faraday limit and its min/max labels.
 */
internal val noiseAppRendering: @Composable (
    fragmentMeasurements: FragmentMeasurements,
    checkedState: MutableState<Boolean>,
    composition: LottieCompositionResult
) -> Unit get() = { fragmentMeasurements, checkedState, composition ->
    Column {
        Row(modifier = Modifier.padding(top = 16.dp)) {
            Image(
                painter = painterResource(R.drawable.ic_noise_logo_white),
                contentDescription = "logo",
                modifier = Modifier.padding(start = 18.dp, top = 6.dp)
            )
            Column(modifier = Modifier.padding(start = 16.dp)) {
                Text(
                    text = fragmentMeasurements.getString(R.string.noise_generator),
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = fragmentMeasurements.getString(R.string.setup_noise_level),
                    color = Color.Gray
                )
            }
            // The weighted spacer takes the leftover width and pushes the switch to the row's end
            // edge.
            Spacer(modifier = Modifier.weight(1f))
            Switch(
                checked = checkedState.value,
                onCheckedChange = noiseAppSwitchListener(checkedState, fragmentMeasurements),
                modifier = Modifier.padding(end = 16.dp),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = MainColorBlue,
                    uncheckedThumbColor = BlackBackground
                )
            )
        }
        // The fragmentMeasurements argument is passed here but is not read by noiseAppAnimation.
        noiseAppAnimation(composition, fragmentMeasurements, checkedState)
        // Box overlays its children, so the Faraday limit drawing and the slider share the same
        // area, with the slider drawn on top.
        Box {
            // remember keeps the slider position across recompositions, and it starts at 100, the
            // top of the range. The starting position is not sent to the generator, so
            // changeNoiseVolume is only called once the user drags.
            val sliderValue = remember { mutableStateOf(100.0f) }
            // Its start padding differs from the slider's 22 dp, so the two are not aligned at the
            // same left edge.
            fragmentMeasurements.DrawFaradayLimit(Modifier.padding(start = 58.dp))
            Slider(
                value = sliderValue.value,
                onValueChange = noiseAppSliderListener(fragmentMeasurements, sliderValue),
                modifier = Modifier.padding(start = 22.dp, top = 16.dp, end = 22.dp),
                valueRange = 0.0f..100.0f,
                onValueChangeFinished = noiseAppSliderFinished,
                colors = SliderDefaults.colors(
                    thumbColor = MaterialTheme.colors.onSurface,
                    activeTrackColor = SecondMicColor,
                    inactiveTrackColor = MaterialTheme.colors.background
                )
            )
        }
        Row(modifier = Modifier.padding(start = 30.dp, end = 30.dp, bottom = 30.dp)) {
            Text(
                text = fragmentMeasurements.getString(R.string.min),
                color = Color.Gray,
                fontSize = 12.sp
            )
            // Same weighted-spacer trick as the header, placing the min label at the left and the
            // max label at the right under the slider's ends.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = fragmentMeasurements.getString(R.string.max),
                color = Color.Gray,
                fontSize = 12.sp
            )
        }
    }
}
