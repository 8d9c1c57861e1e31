/*
 * Reads the cellular signal and publishes it in two ways: the strength in dBm through
 * cellSignalsFlow and a network label through operatorName. getSignalStrength first tries the
 * coarse level available from API 28 and maps it to a fixed dBm. When that level is missing it
 * falls back to getReserveSignalStrength, which takes the dBm of the first registered cell and
 * puts the radio generation in front of the label. Both paths write the shared strength field and
 * send it from lifecycleScope, so sends stop when that scope ends.
 */
package tech.wellera.shieldingtester.android.helpers

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class CellHelper(
    val context: Context,
    private val lifecycleScope: LifecycleCoroutineScope
) {

    private var strength: Int? = null

    private val _operatorName = MutableLiveData<String>()
    val operatorName: LiveData<String> = _operatorName

    /**
     * The default capacity is rendezvous, so each send suspends until a collector takes the value,
     * and receiveAsFlow hands each value to only one collector.
     */
    private val _cellSignals = Channel<Int>()
    val cellSignalsFlow = _cellSignals.receiveAsFlow()

    private val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    @SuppressLint("MissingPermission")
    fun getSignalStrength() {
        val operatorName = telephonyManager.networkOperatorName ?: ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signalStrength = telephonyManager.signalStrength
            // Example: level 3 becomes -100 dBm, which getLevel turns into 0.68; level 5 is
            // treated like level 4.
            when (signalStrength?.level) {
                4 -> strength = -90
                3 -> strength = -100
                2 -> strength = -105
                1 -> strength = -115
                0 -> strength = -125
                5 -> strength = -90
                else -> {
                    getReserveSignalStrength()
                    return
                }
            }
            updateOperatorName(operatorName)
            lifecycleScope.launch { strength?.let { _cellSignals.send(it) } }
        } else {
            getReserveSignalStrength()
        }
    }

    @SuppressLint("MissingPermission")
    private fun getReserveSignalStrength() {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        // allCellInfo is read only when fine location permission is granted; without it nothing is
        // sent and the label stays as it was.
        val hasPermission = ActivityCompat.checkSelfPermission(context, permission)
        val all = if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.allCellInfo
        } else {
            null
        }
        all?.firstOrNull { it.isRegistered }
            ?.run {
                when (this) {
                    is CellInfoGsm -> {
                        strength = cellSignalStrength.dbm
                        updateOperatorName("2G (GSM)  " + telephonyManager.networkOperatorName)
                    }
                    is CellInfoCdma -> {
                        strength = cellSignalStrength.dbm
                        updateOperatorName("3G (CDMA)  " + telephonyManager.networkOperatorName)
                    }
                    is CellInfoWcdma -> {
                        strength = cellSignalStrength.dbm
                        updateOperatorName("3G (WCDMA)  " + telephonyManager.networkOperatorName)
                    }
                    is CellInfoLte -> {
                        strength = cellSignalStrength.dbm
                        updateOperatorName("4G (LTE)  " + telephonyManager.networkOperatorName)
                    }
                    else -> {
                        // CellInfoNr exists only from API 29; any other cell type leaves both
                        // strength and the label as they were.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (this is CellInfoNr) {
                                strength = cellSignalStrength.dbm
                                updateOperatorName("5G(NR)  " + telephonyManager.networkOperatorName)
                            }
                        }
                    }
                }
                // The registered cell's strength is sent like the level-based one.
                lifecycleScope.launch { strength?.let { _cellSignals.send(it) } }
            }
    }

    /**
     * Negates the dBm, subtracts 32 and divides by 100, so -90 gives 0.58 and -125 gives 0.93;
     * weaker signals give larger values, and null gives 1.
     */
    fun getLevel(signalStrength: Int?): Float {
        signalStrength ?: return 1f
        return (((signalStrength * -1) - 32) / 100.0).toFloat()
    }

    /**
     * postValue applies the value later on the main thread, so this check compares against the
     * last applied label, not against one still pending.
     */
    private fun updateOperatorName(string: String) {
        if (string != _operatorName.value) {
            _operatorName.postValue(string)
        }
    }

    /**
     * Any SIM state other than ready, such as absent or locked, gives false.
     */
    fun isSimCardReady(): Boolean {
        return telephonyManager.simState == TelephonyManager.SIM_STATE_READY
    }
}
