/*
 * Draws a circle with a 10 px radius, white in a dark theme and black otherwise.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

class CardInfoCircleDrawer(
    private val measurements: FragmentMeasurements
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // No center is passed, so the circle sits at the canvas center.
        canvas.drawCircle(
            color = if (measurements.isDarkTheme()) Color.White else Color.Black,
            radius = 10f
        )
    }
}
