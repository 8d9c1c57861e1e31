/*
 * Flips the shared showMenu state, so repeated calls alternate between opening and closing the
 * menu.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState

internal class ToggleMenuAction(
    val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = !showMenu.value
    }
}
