/*
 * Draws a filled triangle marker pointing up, with its tip on the top edge at progress times the
 * canvas width.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

class TriangleProgressDrawer(
    private val progress: Float,
    private val color: Color
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val canvasWidth = canvas.size.width
        // With progress 0.5 on a 400 px canvas, the tip is at x=200 and the 40 px base spans 180
        // to 220 at y=40.
        val trianglePositionX = progress * canvasWidth
        val path = Path().apply {
            moveTo(trianglePositionX, 0f)
            lineTo(trianglePositionX - (40f / 2), 40f)
            lineTo(trianglePositionX + (40f / 2), 40f)
        }
        canvas.drawPath(path, color)
    }
}
