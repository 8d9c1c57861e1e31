/*
 * Fills the whole canvas white when measurements reports a dark theme, and black otherwise.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

class CardInfoBackgroundDrawer(
    private val measurements: FragmentMeasurements
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // The rectangle starts at the default top-left origin and spans the full canvas size.
        canvas.drawRect(
            color = if (measurements.isDarkTheme()) Color.White else Color.Black,
            size = Size(canvas.size.width, canvas.size.height)
        )
    }
}
