/*
 * Runs the full test with Robolectric shadows in place of the phone's telephony, Wi-Fi, Bluetooth
 * and connectivity. radiosOn grants the permissions, readies the SIM and sets starting readings
 * before every test. Tests then lower the readings with radios and bluetoothDevice, and read the
 * outcome from FragmentResult's arguments through earlyResult. The cases cover three things. The
 * first is the trial gate, keyed by stored test counts and user role. The second is an early end
 * on blocked readings, including the registered-cell fallback. The third is stopping with the
 * slider.
 */
package tech.wellera.shieldingtester.android

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.CellSignalStrengthWcdma
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import tech.wellera.shieldingtester.android.data.TestModel
import tech.wellera.shieldingtester.android.ui.FragmentAutentification
import tech.wellera.shieldingtester.android.ui.FragmentMeasurements
import tech.wellera.shieldingtester.android.ui.FragmentResult
import tech.wellera.shieldingtester.android.ui.FragmentSettings

/**
 * The full test of this build's shield variant; Robolectric's shadows are the device's radios.
 */
class MeasurementsTest : AppTest() {
    /**
     * Both getters ask the context for the service on each access.
     */
    private val telephony get() = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private val wifi get() = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Before
    fun radiosOn() {
        prefs.edit { putBoolean("tutorial_complete", true) }
        shadowOf(context as Application).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY)
        // These starting readings (RSRP -90, RSSI -60) end a stopped run as not blocked. Later
        // tests lower them to blocked values.
        radios(rsrp = -90, rssi = -60)
        network(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    /** LTE signal by its RSRP (level 0 below -115 dBm) and the Wi-Fi RSSI that the phone reads. */
    private fun radios(rsrp: Int, rssi: Int) {
        // Only the LTE strength carries values: RSRP as given and RSRQ -10. The other LTE fields
        // are Int.MAX_VALUE, which Android treats as unavailable.
        shadowOf(telephony).setSignalStrength(
            SignalStrength(
                CellSignalStrengthCdma(), CellSignalStrengthGsm(), CellSignalStrengthWcdma(), CellSignalStrengthTdscdma(),
                CellSignalStrengthLte(Int.MAX_VALUE, rsrp, -10, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE), CellSignalStrengthNr()
            )
        )
        // The RSSI is set on a shadow WifiInfo, which then becomes the manager's connection info.
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setRssi(rssi)
        shadowOf(wifi).setConnectionInfo(info)
    }

    private fun bluetoothDevice(rssi: Int) {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        // Delivers one scan result with this RSSI to every scan callback registered so far. It has
        // an effect only after the app has started a scan.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
            it.onScanResult(0, ScanResult(device, null, rssi, 0L))
        }
    }

    /** Waits for the result of a test that ends before its 106 seconds (1060 steps) and answers it. */
    private fun earlyResult(): TestModel {
        // tick counts how often waitFor evaluated the condition. The result must appear before
        // 1060 evaluations.
        var tick = 0
        waitFor(60_000) {
            tick++
            screen() is FragmentResult
        }
        assertTrue(tick < 1060)
        // The finished test is read back from FragmentResult's arguments under the same key that
        // the result navigation uses.
        return screen().requireArguments().getSerializable("details_of_current_test") as TestModel
    }

    private fun openFullTest() {
        launch()
        waitForText(text(R.string.express_preparation))
        click(text(R.string.express_switch_to_full))
        waitFor { screen() is FragmentMeasurements }
    }

    @Test
    fun theTrialGateAllowsThreeAnonymousAndThirtyUserTestsAndBusinessWithoutLimit() {
        // Stored counts are keyed "test_count" plus the user's mail. With no user signed in, the
        // key ends in "null". Three anonymous tests send the user to authentication in authMode 2,
        // with the trial toast.
        prefs.edit { putString("test_countnull", """{"count":3}""") }
        openFullTest()
        slide()
        waitFor { screen() is FragmentAutentification }
        assertEquals(text(R.string.toast_trial_tests_limit), ShadowToast.getTextOfLatestToast())
        assertEquals(2, screen().requireArguments().getInt("authMode"))

        // A nanoTime-based mail keeps this run's stored count apart from any other user's.
        val mail = "user${System.nanoTime()}@example.com"
        signIn(mail)
        prefs.edit { putString("test_count$mail", """{"count":30}""") }
        // Navigates straight back to measurements instead of going through the UI.
        scenario!!.onActivity { screen().findNavController().navigate(R.id.action_global_fragmentMesurements) }
        waitFor { screen() is FragmentMeasurements }
        slide()
        waitFor { screen() is FragmentSettings }
        assertEquals(text(R.string.toast_free_tests_limit), ShadowToast.getTextOfLatestToast())

        // A business user with 500 tests is not stopped and reaches the connection check.
        signIn("pro$mail", role = "BUSINESS_USER")
        prefs.edit { putString("test_countpro$mail", """{"count":500}""") }
        scenario!!.onActivity { screen().findNavController().navigate(R.id.action_global_fragmentMesurements) }
        waitFor { screen() is FragmentMeasurements }
        slide()
        waitForText(text(R.string.connection_checking))
    }

    @Test
    fun blockedReadingsEndTheTestEarlyAndTheResultShowsTheVerdicts() {
        openFullTest()
        slide()
        waitForText(text(R.string.connection_checking))
        // A phone in a closed case reads the same blocked values every second: LTE level 0 (-125 dBm), Wi-Fi -124.
        radios(rsrp = -120, rssi = -124)
        // A weak Bluetooth device reading joins the blocked cell and Wi-Fi readings.
        bluetoothDevice(-100)
        val test = earlyResult()
        assertTrue(test.mCellBlocked && test.mWifiBlocked)
        // The test is dated from its start, also when it ends before the test phase.
        assertTrue(test.mStartTime in 1 until test.mEndTime)
        waitForText(text(R.string.blocked))
        // The test that ended early is counted once for the user.
        scenario!!.onActivity { assertEquals(1, it.getUserTestCount().count) }
    }

    @Test
    fun withAnUnknownLevelTheRegisteredCellsReadingCounts() {
        openFullTest()
        slide()
        waitForText(text(R.string.connection_checking))
        radios(rsrp = -120, rssi = -124)
        // With no SignalStrength the level is unknown, so the registered LTE cell's RSRP of -125
        // decides whether the cell counts as blocked.
        shadowOf(telephony).setSignalStrength(null)
        val lte = CellSignalStrengthLte(Int.MAX_VALUE, -125, -10, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
        shadowOf(telephony).setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellSignalStrength(lte).build()))
        assertTrue(earlyResult().mCellBlocked)
    }

    @Test
    fun theStopSliderEndsTheTestWithWhatWasRead() {
        openFullTest()
        // The fragment is kept so its counter can be checked after the result screen replaces it.
        val measurements = screen() as FragmentMeasurements
        slide()
        waitForText(text(R.string.connection_checking))
        // Three seconds of the starting, unblocked readings are collected before the stop.
        runFor(3_000)
        slide()
        waitFor { screen() is FragmentResult }
        waitForText(text(R.string.not_blocked))
        // The stopped run counts no further second, so the next one starts from the beginning.
        runFor(1_500)
        assertEquals(0, measurements.testDurationIsSec)

        // Leaving the next run for a moment does not lead to the earlier result.
        compose.onAllNodesWithContentDescription(text(R.string.general_back))[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor { screen() is FragmentMeasurements }
        slide()
        waitForText(text(R.string.connection_checking))
        // Dropping to STARTED and back to RESUMED imitates leaving the app briefly. The running
        // test must stay on measurements.
        scenario!!.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        runFor(500)
        assertTrue(screen() is FragmentMeasurements)
    }
}
