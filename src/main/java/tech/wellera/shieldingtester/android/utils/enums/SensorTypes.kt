/*
 * Describes each signal source the tester measures (cellular, Wi-Fi, Bluetooth and microphone)
 * with the icon, string resources, two progress colors, unit label and preference key that the
 * screens need for it. Each constant carries only fixed values, and values() returns them in
 * declaration order. The companion reads the stored switches under those keys to tell whether any
 * source is turned on.
 */
package tech.wellera.shieldingtester.android.utils.enums

import android.content.SharedPreferences
import androidx.compose.ui.graphics.Color
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.theme.BlColor
import tech.wellera.shieldingtester.android.ui.theme.CellColor
import tech.wellera.shieldingtester.android.ui.theme.MicColor
import tech.wellera.shieldingtester.android.ui.theme.SecondBlColor
import tech.wellera.shieldingtester.android.ui.theme.SecondCellColor
import tech.wellera.shieldingtester.android.ui.theme.SecondMicColor
import tech.wellera.shieldingtester.android.ui.theme.SecondWifiColor
import tech.wellera.shieldingtester.android.ui.theme.WifiColor
import tech.wellera.shieldingtester.android.utils.Constants

/**
 * Every constructor value is fixed per constant; spKey names the SharedPreferences boolean that
 * turns this source on or off.
 */
enum class SensorTypes(
    val imageId: Int,
    val sensorNameResId: Int,
    val descriptionResId: Int,
    val colorProgress: Color,
    val secondColorProgress: Color,
    val parameterNameResId: Int,
    val spKey: String
) {
    CELL(
        imageId = R.drawable.ic_signal_sell_green,
        sensorNameResId = R.string.cell,
        descriptionResId = R.string.operator_name,
        colorProgress = CellColor,
        secondColorProgress = SecondCellColor,
        parameterNameResId = R.string.dbm,
        spKey = Constants.SETTING_IS_CELL_AVAILABLE
    ),
    WIFI(
        imageId = R.drawable.ic_baseline_wifi_24,
        sensorNameResId = R.string.wifi,
        descriptionResId = R.string.wifi_desc_ghz,
        colorProgress = WifiColor,
        secondColorProgress = SecondWifiColor,
        parameterNameResId = R.string.dbm,
        spKey = Constants.SETTING_IS_WIFI_AVAILABLE
    ),
    BLUETOOTH(
        imageId = R.drawable.ic_signal_bluetooth_blue,
        sensorNameResId = R.string.bluetooth,
        descriptionResId = R.string.device_name,
        colorProgress = BlColor,
        secondColorProgress = SecondBlColor,
        parameterNameResId = R.string.dbm,
        spKey = Constants.SETTING_IS_BLUETOOTH_AVAILABLE
    ),
    /**
     * The microphone is the only source whose unit string is R.string.db rather than R.string.dbm.
     */
    MIC(
        imageId = R.drawable.ic_baseline_mic_24,
        sensorNameResId = R.string.mic,
        descriptionResId = R.string.mic_desc_ghz,
        colorProgress = MicColor,
        secondColorProgress = SecondMicColor,
        parameterNameResId = R.string.db,
        spKey = Constants.SETTING_IS_MIC_AVAILABLE
    );

    companion object {
        /**
         * Returns true when at least one constant's key holds true; a key that was never written
         * counts as false, and the loop checks all four keys without stopping early.
         */
        fun isHasEnabledSensor(sp: SharedPreferences): Boolean {
            var result = false
            for (x in SensorTypes.values()) {
                if (sp.getBoolean(x.spKey, false)) result = true
            }
            return result
        }
    }
}
