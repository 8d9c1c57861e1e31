/*
 * Provides a shared composable slot that draws a horizontal-dots icon.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.runtime.Composable

@Suppress("unused")
internal object BaseFragmentComposeSlots {
  /**
   * The tint is read from the theme each time this is composed, so it follows whichever theme is
   * active.
   */
  internal val moreIcon: @Composable () -> Unit = {
    Icon(Icons.Default.MoreHoriz, "",
                tint = MaterialTheme.colors.onSurface)
  }
}
