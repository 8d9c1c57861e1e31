/*
 * Checkbox change callback that writes each new checked value into the shared marketing checkbox
 * state, so composables reading it recompose.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.runtime.MutableState

internal class MarketingCheckedListener(private val marketingCheckBoxChecked: MutableState<Boolean>) :
    (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        marketingCheckBoxChecked.value = isChecked
    }
}
