/*
 * Closes a menu by setting the shared showMenu state to false, whatever its current value.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState

internal class HideMenuAction(
    val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
    }
}
