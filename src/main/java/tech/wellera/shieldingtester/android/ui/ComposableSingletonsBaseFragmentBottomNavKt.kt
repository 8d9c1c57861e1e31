package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

@Suppress("unused")
internal object `ComposableSingletons$BaseFragmentBottomNavKt` {
  /**
   * Ignores the padding it receives and draws nothing, so a scaffold using it gets an empty slot.
   */
  internal val lambda_1: @Composable (PaddingValues) -> Unit = { _: PaddingValues ->
  }
}
