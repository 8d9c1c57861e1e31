package tech.wellera.shieldingtester.android.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

import tech.wellera.shieldingtester.android.ui.theme.MainRed

/**
 * Fills the canvas in MainRed only when progressValue equals initialValue by string equality, and
 * gray otherwise.
 */
class ProgressItemRectDrawer(
    private val progressValue: String?,
    private val initialValue: String?
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        canvas.drawRect(
            color = if (progressValue == initialValue) MainRed else Color.Gray,
            size = Size(canvas.size.width, canvas.size.height)
        )
    }
}
