/*
 * Checkbox change callback that writes each new checked value into the shared privacy-policy
 * checkbox state, so composables reading it recompose.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState

internal class PrivacyPolicyCheckedListener(private val privacyPolicyCheckBoxChecked: MutableState<Boolean>) :
    (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        privacyPolicyCheckBoxChecked.value = isChecked
    }
}
