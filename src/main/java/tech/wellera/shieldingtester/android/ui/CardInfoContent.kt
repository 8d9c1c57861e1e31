/*
 * Renders one sensor card as a Compose column: a header with the sensor icon, name and
 * description, a horizontal signal bar, a numbered scale and, depending on the app variant,
 * caption labels. All values come in through the constructor, and `Content` reads them on each
 * composition, while the shared helpers (text, progress bars, scale marks, string lookup, theme
 * and test flags) are all called on the `measurements` object. Only `duration` is a Compose
 * `State`, so reading its value inside `Content` is what makes the card recompose when it changes;
 * other inputs need a new instance to update. `Utils.isShieldApp` and `Utils.isNoiseApp` are
 * checked separately, so a build may show both sets of labels, either one, or neither.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.theme.MainRed
import tech.wellera.shieldingtester.android.ui.theme.RobotoFont
import tech.wellera.shieldingtester.android.utils.Utils
import tech.wellera.shieldingtester.android.utils.enums.SensorTypes

/**
 * Plain holder of the card inputs, whose one composable function lays them out; `signalLevel` is
 * used inverted everywhere, so 1 gives an empty bar and 0 a full one.
 */
internal class CardInfoContent(
    private val context: Context,
    private val signalLevel: Float,
    private val measurements: FragmentMeasurements,
    private val sensorType: SensorTypes,
    private val duration: State<Int>,
    private val description: String?
) {

    @Composable
    fun Content() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon, name, description and the optional status come from `sensorType`, so
                // each sensor type brings its own image and strings.
                Image(painter = painterResource(id = sensorType.imageId), contentDescription = null)
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    measurements.SText(
                        text = measurements.getString(sensorType.sensorNameResId),
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = MaterialTheme.colors.onSurface,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // A non-null `description` replaces the sensor's default description text from
                    // resources.
                    Text(
                        text = description ?: measurements.getString(sensorType.descriptionResId),
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = Color.Gray,
                        fontSize = 14.sp,
                        fontFamily = RobotoFont
                    )
                }
                // The status area appears only when the level is exactly 1, a test has started and
                // `duration` is positive; any other level leaves the header with just icon and
                // text.
                if (signalLevel == 1f && measurements.isTestStarted) {
                    if (duration.value > 0) {
                        // The weighted spacer takes the free width, pushing the spinner or warning
                        // to the right end of the header row.
                        Spacer(modifier = Modifier.weight(1f))
                        // While the test duration is still within `CHECK_DURATION` a spinner is
                        // shown; once it passes that limit with the level still at 1, the
                        // no-signal text and red warning icon replace it.
                        if (measurements.testDurationIsSec <= FragmentMeasurements.CHECK_DURATION) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.Gray, strokeWidth = 3.dp)
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                measurements.SText(measurements.getString(R.string.no_signal), color = Color.Gray)
                                Image(painter = painterResource(id = R.drawable.ic_warning_red), contentDescription = null, modifier = Modifier.padding(start = 8.dp))
                            }
                        }
                    }
                }
            }
            // Shield builds get low and strong captions above the bar, with the weighted spacer
            // pushing the second caption to the right edge.
            if (Utils.isShieldApp(context)) {
                Row(
                    Modifier
                        .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        measurements.getString(R.string.low_signal),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        measurements.getString(R.string.strong_signal),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }
            }
            // Noise builds stack layers in a Box: a 34 dp spacer reserves the top band, the bar is
            // pushed down by the same 34 dp so it sits below it, and a column offset 180 dp from
            // the start overlays the muted label and two canvases drawn by `CardInfoCircleDrawer`
            // and `CardInfoBackgroundDrawer`.
            if (Utils.isNoiseApp(context)) {
                Box(contentAlignment = Alignment.TopStart) {
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp))
                    Box(
                        Modifier
                            .padding(start = 16.dp, end = 16.dp, top = 34.dp, bottom = if (Utils.isShieldApp(context)) 4.dp else 0.dp)
                            .clip(CircleShape),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Fill is `1 - signalLevel`, so a level of 0.25 draws the gradient across
                        // 0.75 of the bar, from the sensor's first colour to its second.
                        measurements.CustomGradientProgressBar(
                            MaterialTheme.colors.primaryVariant,
                            Brush.horizontalGradient(listOf(sensorType.colorProgress, sensorType.secondColorProgress)), (1 - (signalLevel))
                        )
                    }
                    Column(modifier = Modifier.padding(start = 180.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                        // The label colour follows the theme: `MainRed` in dark theme, black
                        // otherwise.
                        Text(measurements.getString(R.string.muted), color = if (measurements.isDarkTheme()) MainRed else Color.Black)
                        Canvas(modifier = Modifier.padding(start = 1.dp), onDraw = CardInfoCircleDrawer(measurements))
                        Canvas(modifier = Modifier.size(width = 1.dp, height = 26.dp), onDraw = CardInfoBackgroundDrawer(measurements))
                    }
                }
            } else {
                // Without the noise overlay the bar sits directly under the header, clipped to a
                // capsule by `CircleShape`.
                Box(Modifier
                    .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 4.dp)
                    .clip(CircleShape), contentAlignment = Alignment.TopStart) {
                    measurements.CustomGradientProgressBar(
                        MaterialTheme.colors.primaryVariant,
                        Brush.horizontalGradient(listOf(sensorType.colorProgress, sensorType.secondColorProgress)), (1 - (signalLevel))
                    )
                }
            }

            // At level 1 the progress would be 0, so the triangle marker is left out altogether
            // rather than drawn at the start.
            if (signalLevel != 1f)
                measurements.TriangleProgressIndicator(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 4.dp)
                        .fillMaxWidth()
                        .height(14.dp),
                    progress = (1f - signalLevel),
                    color = sensorType.secondColorProgress
                )
            Row(
                Modifier
                    .padding(horizontal = 16.dp, vertical = 4.dp)
                    .fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start
            ) {
                // A labelled scale mark every 20 units, with an unlabelled mark between each pair
                for (i in (if (Utils.isShieldApp(context)) -130 else 10) until (if (Utils.isShieldApp(context)) -30 else 120) step 20) {
                    measurements.DrawProgressItem(i.toString())
                    Spacer(modifier = Modifier.weight(1f))
                    measurements.DrawProgressItem(null)
                    Spacer(modifier = Modifier.weight(1f))
                }
                // The last mark carries the sensor's unit or parameter name in place of a number,
                // closing the scale at the right end.
                measurements.DrawProgressItem(measurements.getString(sensorType.parameterNameResId))
            }
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(6.dp))
            // Noise builds add three captions under the scale; the two weighted spacers place them
            // at the left, centre and right.
            if (Utils.isNoiseApp(context)) {
                Row(
                    Modifier
                        .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 6.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        measurements.getString(R.string.silent),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        measurements.getString(R.string.noisy),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        measurements.getString(R.string.loud),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
