/*
 * Lists the connection kinds that NetworkStatusChecker reports. Each kind pairs a string resource
 * for its label with a drawable for its icon, and the checker maps Wi-Fi and cellular transports
 * onto these values.
 */
package tech.wellera.shieldingtester.android.helpers

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import tech.wellera.shieldingtester.android.R

enum class ConnectionType(
    @StringRes val labelResId: Int,
    @DrawableRes val imageResId: Int
) {
    WIFI(
        labelResId = R.string.connection_type_wifi_signal,
        imageResId = R.drawable.ic_baseline_wifi_24
    ),
    CELL(
        labelResId = R.string.connection_type_gsm_signal,
        imageResId = R.drawable.ic_signal_sell_green
    ),
    NO_CONNECTION(
        labelResId = R.string.no_connection_desc,
        imageResId = R.drawable.ic_cell
    )
}
