/*
 * Factory object that creates a new Compose state holding an empty password string on each call.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object GreetingPasswordState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
