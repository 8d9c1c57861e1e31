/*
 * Holds a reusable composable slot that accepts padding values, ignores them and draws nothing.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

@Suppress("unused")
internal object BaseFragmentBottomNavSlots {
  internal val emptyContent: @Composable (PaddingValues) -> Unit = { _: PaddingValues ->
  }
}
