package tech.wellera.shieldingtester.android.helpers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Scans for Bluetooth LE devices and reports the RSSI and name of each device it finds.
 */
class BluetoothHelper(
    val context: Context,
    val scope: CoroutineScope
) {
    val blSignalsFlow: MutableStateFlow<Int?> = MutableStateFlow(null)
    val blDeviceName: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Looked up on every access and null when the device has no Bluetooth adapter, so starting and
     * stopping then do nothing.
     */
    private val scanner
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
            .adapter?.bluetoothLeScanner

    private val scanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // RSSI and name go to two separate flows, so a collector may briefly pair one device's
            // RSSI with another device's name.
            scope.launch {
                blSignalsFlow.emit(result.rssi)
                // Falls back to the device address when the device has no name.
                blDeviceName.emit(result.device?.name ?: result.device?.address)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun getSignalStrength() {
        scanner?.startScan(scanCallback)
    }

    @SuppressLint("MissingPermission")
    fun stopScanning() {
        // Must get the same callback object that startScan got, or the scan keeps running.
        scanner?.stopScan(scanCallback)
    }

    /**
     * Turns the RSSI in dBm into a fraction as CellHelper does, e.g. -90 gives 0.58; null gives 1.
     */
    fun getLevel(blSignalRssi: Int?): Float {
        blSignalRssi ?: return 1f
        // An RSSI above -32 gives a negative value and one below -132 gives more than 1; nothing
        // clamps the result.
        return (((blSignalRssi * -1) - 32) / 100.0).toFloat()
    }
}
