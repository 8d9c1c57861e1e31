/*
 * Provides a composable slot, callable only within a RowScope, that shows the text Start in white.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("unused")
internal object FragmentMeasurementsSlots {
  internal val startLabel: @Composable RowScope.() -> Unit = {
    Text("Start", color = Color.White)
  }
}
