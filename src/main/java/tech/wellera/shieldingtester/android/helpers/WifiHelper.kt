/*
 * Turns the current Wi-Fi RSSI into inverted scores, where higher means weaker, and publishes each
 * raw reading on wifiSignalsFlow.
 */
package tech.wellera.shieldingtester.android.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class WifiHelper (
    val context: Context,
    val scope: CoroutineScope
    ) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Read once at construction, so isWifiAvailable() reports the network as it was when this
     * helper was made.
     */
    private val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

    /**
     * Null until getSignalStrength() first emits an RSSI.
     */
    val wifiSignalsFlow: MutableStateFlow<Int?> = MutableStateFlow(null)

    private var wifiManager: WifiManager =
        context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun getSignalStrength(): Int {
        val wifiSignalRssi = wifiManager.connectionInfo.rssi
        val wifiSignal: Int = WifiManager.calculateSignalLevel(wifiSignalRssi, numberOfLevels)
        scope.launch {
            wifiSignalsFlow.emit(wifiSignalRssi)
        }
        // calculateSignalLevel gives 0–9 for ten levels, so the best signal returns 1 and the
        // worst returns 10.
        return numberOfLevels - wifiSignal
    }

    fun getLevel(wifiSignalRssi: Int?): Float {
        // Null gives 1. Otherwise level 9 gives 0.1 − 0.04 = 0.06, and level 0 gives 0.96.
        return if (wifiSignalRssi == null) {
            1f
        } else {
            (numberOfLevels - WifiManager.calculateSignalLevel(wifiSignalRssi, numberOfLevels)).toFloat() / 10 - 0.04f
        }
    }


    private val numberOfLevels = 10

    fun isWifiAvailable(): Boolean = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
}
