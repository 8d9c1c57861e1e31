/*
 * Draws the supplied vector image as an icon, with the supplied text as the content description
 * read by accessibility services.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

internal class VisibilityIcon(
    private val image: ImageVector,
    private val description: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = image,
            contentDescription = description
        )
    }
}
