/*
 * Shows the state of a connection test as an indicator that changes with the observed
 * ConnectionState. While testing, it draws a line that sweeps to the right; when blocked, it shows
 * a result icon; in any other state it leaves an empty spacer. An infinite transition supplies a
 * 0-to-1 fraction, and the testing branch turns that fraction into the line's end point. Reading
 * mutableState.value during composition makes the indicator recompose whenever the state changes.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.theme.MainColorBlue

@Composable
fun DynamicProgressBar(
    mutableState: State<ConnectionState>
) {
    val infiniteTransition = rememberInfiniteTransition()
    // The fraction climbs from 0 to 1 over 1500 ms and then restarts at 0, so the line grows and
    // snaps back in a loop.
    val floatAnim by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1500),
            repeatMode = RepeatMode.Restart
        )
    )

    // The column is fixed at 200dp tall and centres its content vertically, so each branch sits at
    // the same height.
    Column(
        modifier = Modifier.height(200.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        when (mutableState.value) {
            ConnectionState.TESTING -> {
                Canvas(
                    modifier = Modifier.width(60.dp),
                ) {
                    // Half the canvas height places the stroke through the canvas's vertical
                    // middle.
                    val y = size.height / 2
                    // The gradient runs from MainColorBlue at the right edge to transparent at x =
                    // 0, so the leading end is solid and the tail fades. The end x is the fraction
                    // times the width, capped at 60dp; for example, at 750 ms a fraction of 0.5 on
                    // a 60dp canvas ends the line at 30dp.
                    drawLine(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                MainColorBlue,
                                Color.Transparent
                            ),
                            startX = size.width,
                            endX = 0f
                        ),
                        start = Offset(0f, y),
                        end = Offset(
                            (floatAnim * size.width).coerceAtMost(60.dp.toPx()),
                            y
                        ),
                        strokeWidth = 2.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                }
            }
            ConnectionState.BLOCKED -> {
                // A null contentDescription gives the icon no accessibility label.
                Image(
                    painter = painterResource(id = R.drawable.ic_result_test_blocked),
                    contentDescription = null,
                    alignment = Alignment.Center
                )
            }
            else -> {
                // The empty 60dp by 200dp row takes the width of the testing canvas and the height
                // of the column, reserving that space with nothing drawn.
                Row(
                    modifier = Modifier
                        .size(width = 60.dp, height = 200.dp),
                    horizontalArrangement = Arrangement.Start
                ) {}
            }
        }
    }
}
