/*
 * Handles a settings switch toggle for one preference key by writing the value to shared
 * preferences and mirroring it into Compose state. The dark theme key is always saved and also
 * pushed to the theme LiveData. For other keys, when isOneSwitchLeftOn reports true and this
 * switch is currently on, the change is refused.
 */
package tech.wellera.shieldingtester.android.ui

import android.widget.Toast

import androidx.compose.runtime.MutableState
import tech.wellera.shieldingtester.android.utils.Constants

internal class FragmentSettingsCreateSettingRowSwitch(
    private val key: String,
    private val settings: FragmentSettings,
    private val checkedState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (key == Constants.SETTING_IS_DARK_THEME) {
            val editor = settings.sp.edit()
            editor.putBoolean(key, checked)
            // apply writes to disk asynchronously, so the state update does not wait for it.
            editor.apply()
            checkedState.value = checked
            // LiveData setValue must be called on the main thread.
            settings.updateThemeStateLiveData.setValue(checked)
        } else if (settings.isOneSwitchLeftOn() && checkedState.value) {
            // The last enabled switch stays on; the user is told why
            checkedState.value = true
            Toast.makeText(
                settings.context,
                settings.getString(tech.wellera.shieldingtester.android.R.string.setting_switch_warning),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            val editor = settings.sp.edit()
            editor.putBoolean(key, checked)
            editor.apply()
            checkedState.value = checked
        }
    }
}
