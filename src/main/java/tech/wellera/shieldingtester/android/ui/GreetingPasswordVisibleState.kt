/*
 * Factory object that creates a new Compose boolean state, starting as false, on each call.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object GreetingPasswordVisibleState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
