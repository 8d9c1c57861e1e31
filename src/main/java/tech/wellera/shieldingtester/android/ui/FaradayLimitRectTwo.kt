/*
 * Stateless singleton that paints a full-canvas gray rectangle, the same drawing as
 * FaradayLimitRectOne, usable as a draw callback.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

object FaradayLimitRectTwo : (DrawScope) -> Unit {
    private val color = Color.Gray
    override fun invoke(canvas: DrawScope) {
        canvas.drawRect(color, size = Size(canvas.size.width, canvas.size.height))
    }
}
