/*
 * Runs a timed signal test in one of two modes that Utils picks from the context: shielding mode
 * reads Wi-Fi, cell and Bluetooth strength through helper flows, and noise mode drives a
 * NoiseGenerator and reads microphone levels through viewModelBase. Sliding the start slider runs
 * isUserHasTestLimit, which may run the rendering block and then launches startMeasurements, a
 * one-second loop of startScanning and checkTestCompete. While a test is marked started,
 * ShieldAppRendering appends each reading to the shared signal lists. onFinish then calls
 * stopBLMeasure and onStopTest, which turn those lists into a TestModel, clear them and open the
 * result screen. If the screen was paused during a test, onResume opens the stored result instead.
 */
package tech.wellera.shieldingtester.android.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.gson.Gson
import com.ncorti.slidetoact.SlideToActView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.wellera.shieldingtester.android.MainActivity
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.analytics.AnalyticsLogger
import tech.wellera.shieldingtester.android.data.TestModel
import tech.wellera.shieldingtester.android.data.isBusinessUser
import tech.wellera.shieldingtester.android.helpers.BluetoothHelper
import tech.wellera.shieldingtester.android.helpers.CellHelper
import tech.wellera.shieldingtester.android.helpers.NoiseGenerator
import tech.wellera.shieldingtester.android.helpers.WifiHelper
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.utils.Utils
import tech.wellera.shieldingtester.android.utils.enums.SensorTypes

/**
 * Compose-based measurement screen; every timing value below is counted in ticks of
 * startMeasurements, each one second apart.
 */
class FragmentMeasurements : BaseTestFragment() {

    companion object {
        /**
         * Seconds before the check phase, while the user prepares the device.
         */
        const val PREPARE_DURATION: Int = 10
        /**
         * Seconds of the connection check that follows preparation.
         */
        const val CHECK_DURATION: Int = 6
        /**
         * Seconds of the measured phase, shown as its own countdown once prepare and check have
         * passed.
         */
        const val TEST_DURATION: Int = 90
        /**
         * 10 + 6 + 90 = 106 ticks, the tick on which startMeasurements ends a test that nothing
         * stopped earlier.
         */
        const val TOTAL_TEST_DURATION: Int = PREPARE_DURATION + CHECK_DURATION + TEST_DURATION
    }

    /**
     * ShieldingApp specific
     */
    private lateinit var wifiHelper: WifiHelper
    private lateinit var cellHelper: CellHelper
    private lateinit var bluetoothHelper: BluetoothHelper
    /**
     * The three availability flags default to true and are read from preferences in initHelpers
     * only in shielding mode; in noise mode they keep their defaults.
     */
    private var isWifiAvailable = true
    private var isCellAvailable = true
    private var isBlAvailable = true

    /**
     * Test timing and noise specific
     */
    private var startTime: Long = 0
    /**
     * Null between runs; onStopTest sets it just before building the TestModel and clears it
     * afterwards.
     */
    private var endTime: Long? = null
    /**
     * initHelpers creates this only in noise mode.
     */
    lateinit var noiseGenerator: NoiseGenerator
    /**
     * Set by onPause when it stops playing noise, so onResume knows to restart it.
     */
    private var isNoisePaused = false
    /**
     * Plays when a test ends by itself, either early through checkTestCompete or on the last tick;
     * ending with the stop slider plays nothing.
     */
    private lateinit var playerOnTestComplete: MediaPlayer

    /**
     * Collectors
     */
    private val mBlockedWifiSignals = arrayListOf<Int>()
    private val mBlockedCellSignals = arrayListOf<Int>()
    private val mBlockedBlSignals = arrayListOf<Int>()
    private val wifiSignals = arrayListOf<Int>()
    private val cellSignals = arrayListOf<Int>()
    private val blSignals = arrayListOf<Int>()
    /**
     * Countdown shown on screen; it starts at 16 (prepare plus check), jumps to 90 at tick 16 and
     * is reset to 16 by onStopTest.
     */
    private val testDuration: MutableLiveData<Int> = MutableLiveData(PREPARE_DURATION + CHECK_DURATION)

    /**
     * Elapsed ticks of the running test, from 0 up to TOTAL_TEST_DURATION.
     */
    var testDurationIsSec = 0
    var isTestStarted = false

    /**
     * Last finished TestModel, kept so onResume can still show it; startMeasurements clears it
     * when a new run begins.
     */
    private var currentTest: TestModel? = null
    /**
     * Copy of isTestStarted taken in onPause, telling onStop and onResume that the screen left
     * during a test.
     */
    private var isScreenWasBlocked = false

    /**
     * Noise variant: asks for the permission the generator needs and starts it once granted.
     */
    val requestPermissionLauncherNoiseApp =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) noiseGenerator.play()
        }

    /**
     * Passes the volume straight to the generator, so it needs noise mode where the generator
     * exists.
     */
    fun changeNoiseVolume(volume: Float) = noiseGenerator.setVolume(volume)

    fun resetNoiseTester() = noiseGenerator.stop()

    /**
     * The helpers and the player are created first, since ShieldAppRendering, onStop and the tick
     * loop use them without an initialization check.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initHelpers()
        super.onViewCreated(view, savedInstanceState)
        val context = context ?: return
        // Falls back to the TESTS page when there are no arguments or the key is absent.
        selectedItem = (
            arguments?.getInt(
                Constants.NUMBER_OF_ITEM,
                Pages.TESTS.ordinal
            ) ?: Pages.TESTS.ordinal
        )
        disableOnBackPressed()

        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (!it) Toast.makeText(
                context,
                getString(R.string.toast_permission_requires),
                Toast.LENGTH_SHORT
            ).show()
        }

        // Shielding mode asks for the BLE permissions and only warns, with a toast, about a
        // missing SIM or Wi-Fi; the test can still be started. Noise mode checks the audio
        // permission instead.
        when (Utils.isShieldApp(context)) {
            true -> {
                if (!allPermissionIsGranted()) {
                    requestBlePermissions()
                }
                if (!cellHelper.isSimCardReady()) {
                    Toast.makeText(
                        context,
                        getString(R.string.toast_sim_card_is_missing),
                        Toast.LENGTH_LONG
                    ).show()
                }
                if (!wifiHelper.isWifiAvailable()) {
                    Toast.makeText(
                        context,
                        getString(R.string.toast_wifi_not_available),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            false -> checkAudioPermission(context)
        }
    }


    /**
     * Bluetooth scanning stops when the screen is left with no test running; during a test it
     * keeps going so the loop can still finish.
     */
    override fun onStop() {
        super.onStop()
        if (!isTestStarted && !isScreenWasBlocked) {
            stopBLMeasure()
        }
    }

    /**
     * Called from every onViewCreated, so a recreated view gets fresh helpers bound to the current
     * context.
     */
    private fun initHelpers() {
        val context = context ?: return
        // The players of an earlier view are released here, once their sound has long ended.
        if (::playerOnTestComplete.isInitialized) playerOnTestComplete.release()
        playerOnTestComplete = MediaPlayer.create(context, R.raw.ae0a88bed6d4182)

        val isShieldingApp = Utils.isShieldApp(context)
        if (isShieldingApp) {
            wifiHelper = WifiHelper(context, lifecycleScope)
            cellHelper = CellHelper(context, lifecycleScope)
            bluetoothHelper = BluetoothHelper(context, lifecycleScope)
            // Preference keys come from the sensor type, and a sensor missing from preferences
            // counts as enabled.
            isWifiAvailable = sp.getBoolean(SensorTypes.WIFI.spKey, true)
            isBlAvailable = sp.getBoolean(SensorTypes.BLUETOOTH.spKey, true)
            // Cell readings count only when the setting allows them and the SIM is ready, so
            // without a SIM the cell list never blocks completion.
            isCellAvailable = sp.getBoolean(SensorTypes.CELL.spKey, true) && cellHelper.isSimCardReady()
        } else {
            // A generator left by an earlier view is released before it is replaced.
            if (::noiseGenerator.isInitialized) noiseGenerator.release()
            noiseGenerator = NoiseGenerator(context, lifecycleScope)
        }
    }

    /**
     * Both players are released only if they were created, because the noise generator exists only
     * in noise mode.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::playerOnTestComplete.isInitialized) playerOnTestComplete.release()
        if (::noiseGenerator.isInitialized) noiseGenerator.release()
    }

    /**
     * When the test finished while the screen was paused, onStopTest has set currentTest; the flag
     * is cleared first so a later resume does not navigate again.
     */
    override fun onResume() {
        super.onResume()
        if (isScreenWasBlocked && currentTest != null) {
            isScreenWasBlocked = false
            findNavController().navigate(
                R.id.action_global_fragmentResult, bundleOf(
                    Constants.CURRENT_TEST_BUNDLE_KEY to currentTest
                )
            )
        }
        // Resumes noise that onPause stopped, once.
        if (isNoisePaused) {
            isNoisePaused = false
            noiseGenerator.play()
        }
    }

    /**
     * Taken before anything else, so onStop, which runs after this, sees whether a test was
     * running.
     */
    override fun onPause() {
        super.onPause()
        isScreenWasBlocked = isTestStarted
        val context = requireContext()
        // Only noise mode has a generator; checking the mode first keeps the lateinit field from
        // being read in shielding mode.
        if (Utils.isNoiseApp(context) && noiseGenerator.isNoisePlaying) {
            noiseGenerator.stop()
            isNoisePaused = true
        }
    }

    /**
     * Ends the test early once enough blocked readings exist. A noise test needs more than 9
     * blocked mic readings. A shielding test needs more than 9 blocked cell and more than 9
     * blocked Wi-Fi readings, but a sensor marked unavailable needs none, since
     * getSizeBlockedSignals gives -1 for it; with both unavailable the test runs its full time.
     * Bluetooth is not part of this check.
     */
    private fun checkTestCompete() {
        // Example: with cell available and Wi-Fi off, 10 blocked cell readings give 10 > 9 for
        // cell and 0 > -1 for Wi-Fi, so the test ends.
        val context = requireContext()
        val isNoiseTestComplete = Utils.isNoiseApp(context)
                && viewModelBase.mBlockedMicSignals.size > 9
        val isShieldingTestComplete = (isCellAvailable || isWifiAvailable)
                && mBlockedCellSignals.size > getSizeBlockedSignals(isCellAvailable)
                && mBlockedWifiSignals.size > getSizeBlockedSignals(isWifiAvailable)

        // The sound starts before onFinish, which resets the state and leaves for the result
        // screen.
        if (isNoiseTestComplete || isShieldingTestComplete) {
            playerOnTestComplete.start()
            onFinish()
        }
    }

    /**
     * The theme follows the dark-theme setting, dark when the setting was never stored; the bar
     * visibility state is handed to the content builder.
     */
    @Composable
    override fun Greeting() {
        super.Greeting()
        val isBottomNavigationBarVisible = viewModelBase.isVisibleBottomNavigationBar.observeAsState()
        ShieldTestTheme(sp.getBoolean(Constants.SETTING_IS_DARK_THEME, true)) {
            MeasurementsGreetingContent(
                isBottomNavigationBarVisible,
                this
            )()
        }
    }

    /**
     * Builds the full screen: header, sensor cards, and either the start slider or the
     * running-test view, switched by isStartTest.
     */
    @Composable
    fun Rendering(modifier: Modifier) {
        val context = context ?: return
        val countdownTick = testDuration.observeAsState(0)
        val isStartTest = remember { mutableStateOf(false) }
        Column(
            modifier = modifier
                .verticalScroll(rememberScrollState())
                .fillMaxSize()
                .padding(top = 12.dp)
        ) {
            // The header with the express-test link and help is shown only in shielding mode and
            // only while no test is running.
            if (!isTestStarted && Utils.isShieldApp(context)) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 8.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Row(
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .clickable {
                                    // Both the row and its text open the express test, so a tap
                                    // anywhere on the row works.
                                    findNavController().navigate(R.id.action_global_fragmentExpressTest)
                                },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.arrows),
                                contentDescription = null,
                                modifier = Modifier.padding(horizontal = 8.dp),
                                colorFilter = ColorFilter.tint(color = MaterialTheme.colors.onSurface),
                            )
                            SText(
                                text = requireContext().getString(R.string.express_switch_to_express),
                                modifier = Modifier.clickable {
                                    findNavController().navigate(R.id.action_global_fragmentExpressTest)
                                },
                                color = Color.Gray,
                                fontSize = 16.sp,
                            )
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Spacer(modifier = Modifier.weight(1f))
                            SText(
                                text = getString(R.string.help),
                                modifier = Modifier.clickable { goToHelpCenter() },
                                color = Color.Gray,
                                fontSize = 13.sp
                            )
                            Image(
                                painter = painterResource(id = R.drawable.ic_measurment_fr_help_center),
                                contentDescription = getString(R.string.help),
                                modifier = Modifier
                                    .padding(horizontal = 12.dp)
                                    .clickable { goToHelpCenter() },
                                colorFilter = ColorFilter.tint(color = MaterialTheme.colors.onSurface),
                            )
                        }
                    }
                }
            }

            if (Utils.isShieldApp(context)) ShieldAppRendering()
            if (Utils.isNoiseApp(context)) NoiseAppRendering()

            // onSlide goes through the test-limit check, which runs StartTestAction and starts the
            // loop only when the user may run another test.
            if (!isStartTest.value) {
                SliderView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 42.dp),
                    isCountdownTick = true,
                    onSlide = { isUserHasTestLimit(StartTestAction(this@FragmentMeasurements, isStartTest)) }
                )
            }
            /** Screen where a test has started */
            if (isStartTest.value) {
                // During a test the bottom bar, status bar and navigation bar are hidden; only the
                // stop slider below shows them again.
                val systemUiController = rememberSystemUiController()
                viewModelBase.isVisibleBottomNavigationBar.value = false
                systemUiController.isStatusBarVisible = false
                systemUiController.isNavigationBarVisible = false

                // Reads as (countdown under 120 and not all signals connected) or elapsed at most
                // 6. testDuration here only ever holds values up to 90, so the first part depends
                // on the signals alone. Example: at tick 10 with all three lists filled it shows
                // the place-device text, and without them the checking text.
                val signalsDataCollectedStr =
                    if (countdownTick.value < 120 && !isAllSignalsConnected(context) || testDurationIsSec <= CHECK_DURATION) {
                        getString(R.string.connection_checking)
                    } else {
                        getString(R.string.place_device_to_case)
                    }
                // After tick 16 the measured phase has begun, and the text changes to testing
                // whatever the signal state.
                val testingText = if (testDurationIsSec > PREPARE_DURATION + CHECK_DURATION) {
                    getString(R.string.testing)
                } else {
                    signalsDataCollectedStr
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    SText(text = "$testingText ")
                    // The seconds are shown once all signals are connected or from tick 6 on, so
                    // before the check phase ends they may stay hidden.
                    if (countdownTick.value < 120
                        && isAllSignalsConnected(context)
                        || testDurationIsSec >= CHECK_DURATION
                    ) {
                        SText(text = "${countdownTick.value} ${getString(R.string.sec)}")
                    }
                }
                // The stop slider restores the system bars and the start screen, then ends the
                // test; onFinish only stores a result if the test was still running.
                SliderView(modifier = Modifier.fillMaxWidth(), isCountdownTick = false) {
                    viewModelBase.isVisibleBottomNavigationBar.postValue(true)
                    systemUiController.isStatusBarVisible = true
                    systemUiController.isNavigationBarVisible = true
                    isStartTest.value = false
                    onFinish()
                }
            }
        }
    }

    /**
     * Shielding mode needs at least one reading in each of the Wi-Fi, cell and Bluetooth lists;
     * the other mode checks the cell list alone.
     */
    private fun isAllSignalsConnected(context: Context): Boolean =
        if (Utils.isShieldApp(context)) wifiSignals.isNotEmpty()
                && cellSignals.isNotEmpty()
                && blSignals.isNotEmpty()
        else cellSignals.isNotEmpty()

    /**
     * The generator card is shown only when the setting allows it, which is the case when the
     * setting was never stored; the microphone card always shows, with level 1 until a value
     * arrives.
     */
    @Composable
    fun NoiseAppRendering() {
        val lottieImage = rememberLottieComposition(
            LottieCompositionSpec
                .Asset("equalizer_animation.json")
        )
        val micVolumeLevelNormalized = viewModelBase.micVolumeLevel.observeAsState()
        val isMicVolumeVisible = remember { mutableStateOf(false) }
        val isNoiseGenAvailable = sp.getBoolean(Constants.SETTING_IS_NOISE_GEN_AVAILABLE, true)
        if (isNoiseGenAvailable) {
            Card(
                modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 4.dp)
                    .clip(
                        RoundedCornerShape(10.dp)
                    ),
                backgroundColor = MaterialTheme.colors.primary,
                elevation = 10.dp
            ) {
                noiseAppRendering(this@FragmentMeasurements, isMicVolumeVisible, lottieImage)
            }
        }
        CreateCardInfo(SensorTypes.MIC, micVolumeLevelNormalized.value ?: 1f)
    }

    /**
     * Shows the cage label above two 1 dp by 17 dp markers, the second one 96 dp further right,
     * drawn by FaradayLimitRectOne and FaradayLimitRectTwo.
     */
    @Composable
    fun DrawFaradayLimit(modifier: Modifier) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = getString(R.string.faraday_cage),
                color = MaterialTheme.colors.onSurface,
                fontSize = 14.sp
            )
            Row(
                modifier = Modifier.padding(top = 3.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Canvas(
                    modifier = Modifier
                        .size(width = 1.dp, height = 17.dp)
                        .fillMaxWidth(),
                    onDraw = {
                        FaradayLimitRectOne(this)
                    }
                )
                Canvas(
                    modifier = Modifier
                        .padding(start = 96.dp)
                        .size(width = 1.dp, height = 17.dp)
                        .fillMaxWidth(),
                    onDraw = {
                        FaradayLimitRectTwo(this)
                    }
                )
            }
        }
    }

    /**
     * Every flow starts as null, and readings are only recorded during a test; recording happens
     * while composing, so each recomposition in a test appends the current value again.
     */
    @Composable
    fun ShieldAppRendering() {
        val wifiSignalFlow = wifiHelper.wifiSignalsFlow.collectAsState(initial = null)
        val blSignalFlow = bluetoothHelper.blSignalsFlow.collectAsState(initial = null)
        val cellSignalFlow = cellHelper.cellSignalsFlow.collectAsState(initial = null)
        val operatorName = cellHelper.operatorName.observeAsState()
        val bluetoothName = bluetoothHelper.blDeviceName.collectAsState(null)
        wifiSignalFlow.value?.let { wifi ->
            if (isTestStarted) {
                wifiSignals.add(wifi)
                // Only values strictly under the threshold count as blocked: -120 dBm counts, -119
                // does not.
                if (wifi < -119) mBlockedWifiSignals.add(wifi)
            }
        }
        cellSignalFlow.value?.let { cell ->
            if (isTestStarted) {
                cellSignals.add(cell)
                // Cell readings count as blocked under -114, so -115 counts.
                if (cell < -114) mBlockedCellSignals.add(cell)
            }
        }
        blSignalFlow.value?.let { blSignal ->
            if (isTestStarted) {
                blSignals.add(blSignal)
                // Bluetooth readings count as blocked under -95; stopBLMeasure may add more when
                // the test ends.
                if (blSignal < -95) mBlockedBlSignals.add(
                    blSignal
                )
            }
        }
        // The cell and Bluetooth cards are always built here and hidden only by CreateCardInfo's
        // preference check, while the Wi-Fi card also needs the Wi-Fi flag.
        CreateCardInfo(SensorTypes.CELL, cellHelper.getLevel(cellSignalFlow.value), operatorName.value)
        if (isWifiAvailable) CreateCardInfo(SensorTypes.WIFI, wifiHelper.getLevel(wifiSignalFlow.value))
        CreateCardInfo(SensorTypes.BLUETOOTH, bluetoothHelper.getLevel(blSignalFlow.value), bluetoothName.value)
    }

    /**
     * The count comes from MainActivity and grows only in shielding mode. Noise mode has no limit,
     * a user who is not logged in gets 3 tests, the USER role gets 30 and business roles have no
     * limit. At a limit the test does not start, and the user is sent to sign in (authMode 2) or
     * to settings. A role that matches neither check does nothing.
     */
    private fun isUserHasTestLimit(renderingBlock: () -> Unit) {
        val activity = activity as MainActivity
        val user = activity.getUser()
        val userTestCount = activity.getUserTestCount().count
        val context: Context = activity
        when {
            Utils.isNoiseApp(context) -> {
                renderingBlock.invoke()
                lifecycleScope.launch {
                    startMeasurements()
                }
            }

            user == null -> {
                if (userTestCount < 3) {
                    renderingBlock.invoke()
                    lifecycleScope.launch {
                        startMeasurements()
                    }
                } else {
                    Toast.makeText(
                        context,
                        getString(R.string.toast_trial_tests_limit),
                        Toast.LENGTH_LONG
                    ).show()
                    findNavController().navigate(
                        R.id.action_global_fragmentAutentification, bundleOf(
                            "authMode" to 2
                        )
                    )
                }
            }

            else -> {
                if (user.role == "USER") {
                    if (userTestCount < 30) {
                        renderingBlock.invoke()
                        lifecycleScope.launch {
                            startMeasurements()
                        }
                    } else {
                        Toast.makeText(
                            context,
                            getString(R.string.toast_free_tests_limit),
                            Toast.LENGTH_LONG
                        ).show()
                        findNavController().navigate(R.id.action_global_fragmentSettings)
                    }
                }
                if (user.role?.isBusinessUser() == true) {
                    renderingBlock.invoke()
                    lifecycleScope.launch {
                        startMeasurements()
                    }
                }
            }
        }
    }

    /**
     * Trace: tick 0 scans and waits. Tick 1 posts 15 and scans, which also starts Bluetooth. Tick
     * 16 posts 90. Tick 106 posts 0, plays the sound and ends the test.
     */
    private suspend fun startMeasurements() {
        // The loop does nothing unless the test is already marked started and a full run has not
        // just ended, so a second launch without a reset returns at once.
        if (testDurationIsSec >= TOTAL_TEST_DURATION || !isTestStarted) return
        // The result of an earlier run is dropped, so onResume does not lead to it mid-test.
        currentTest = null
        startScanning()
        delay(1000L)
        do {
            checkTestCompete()
            // A test ended early by checkTestCompete or by the stop slider was already reset by
            // onStopTest, so the loop ends before it counts another tick.
            if (!isTestStarted) return
            testDurationIsSec++
            when (testDurationIsSec) {
                // At tick 16 the countdown switches from the prepare and check phase to the
                // 90-second measured phase; every other tick counts down by one from the current
                // value.
                PREPARE_DURATION + CHECK_DURATION -> testDuration.postValue(TEST_DURATION)
                else -> testDuration.value?.let { testDuration.postValue(it - 1) }
            }
            if (testDurationIsSec == TOTAL_TEST_DURATION) {
                playerOnTestComplete.start()
                onFinish()
            }
            // Checked after onFinish so a test that reached its full duration ends the loop on this
            // tick instead of scanning again.
            if (testDurationIsSec >= TOTAL_TEST_DURATION || !isTestStarted) return
            startScanning()
            delay(1000L)

        } while (true)
    }

    /**
     * Only the first call while a test runs does the work; later calls just leave isTestStarted
     * false. stopBLMeasure runs first because it may add Bluetooth readings that onStopTest then
     * saves.
     */
    private fun onFinish() {
        if (isTestStarted) {
            stopBLMeasure()
            onStopTest()
            // The stop slider is found through the view tree and completed only if it is not done
            // already, so ending the test by code also finishes the slider.
            view?.rootView?.findViewById<SlideToActView>(R.id.slider_stop_test)?.apply {
                if (!isCompleted()) completeSlider()
            }
        }
        isTestStarted = false
    }

    /**
     * Resets the countdown and tick counter first, so a new test starts from 16 and tick 0.
     */
    private fun onStopTest() {
        val mainActivity = (activity as MainActivity)
        endTime = System.currentTimeMillis()
        testDuration.postValue(PREPARE_DURATION + CHECK_DURATION)
        testDurationIsSec = 0

        // Each list is stored as JSON text in the model; the microphone readings come from the
        // view model, not from this fragment.
        val wifi = Gson().toJson(wifiSignals)
        val cell = Gson().toJson(cellSignals)
        val bl = Gson().toJson(blSignals)
        val mic = Gson().toJson(viewModelBase.micSignals)
        // Each sensor counts as blocked with at least 10 blocked readings, the same rule
        // checkTestCompete uses when a sensor is available.
        val currentTestModel = TestModel(
            mUid = 0,
            mStartTime = startTime,
            mWifiSignalDbm = wifi,
            mCellSignalDbm = cell,
            mBlSignalDbm = bl,
            mMicSignalDb = mic,
            mWifiBlocked = mBlockedWifiSignals.size > 9,
            mCellBlocked = mBlockedCellSignals.size > 9,
            mBlBlocked = mBlockedBlSignals.size > 9,
            mMicMuted = viewModelBase.mBlockedMicSignals.size > 9,
            mEndTime = endTime!!
        )
        // Kept so onResume can reopen this result if the navigation below happened while the
        // screen was paused.
        currentTest = currentTestModel
        logAnalytics(currentTestModel)
        val context = requireContext()
        // Noise mode resets the microphone state and leaves the shielding lists as they are;
        // shielding mode clears its six lists and adds one to the test count that
        // isUserHasTestLimit reads.
        when (Utils.isNoiseApp(context)) {
            true -> {
                noiseGenerator.stop()
                viewModelBase.updateMICLevel(1f)
                viewModelBase.micSignals.clear()
                viewModelBase.mBlockedMicSignals.clear()
            }

            else -> {
                wifiSignals.clear()
                cellSignals.clear()
                blSignals.clear()
                mBlockedBlSignals.clear()
                mBlockedCellSignals.clear()
                mBlockedWifiSignals.clear()
                mainActivity.addTestCount()
            }
        }
        // Both times are reset so startScanning records a new start on the next run.
        startTime = 0L
        endTime = null
        findNavController().navigate(
            R.id.action_global_fragmentResult, bundleOf(
                Constants.CURRENT_TEST_BUNDLE_KEY to currentTest
            )
        )
    }

    /**
     * Success needs Bluetooth, cell and Wi-Fi all blocked; the microphone result plays no part, so
     * a noise test logs success only if those shielding flags are set.
     */
    private fun logAnalytics(currentTestModel: TestModel) {
        val result =
            if (currentTestModel.mBlBlocked && currentTestModel.mCellBlocked && currentTestModel.mWifiBlocked) AnalyticsLogger.ACHIEVEMENT_SUCCESS
            else AnalyticsLogger.ACHIEVEMENT_FAILURE
        analyticsLogger.logBeginTest(result, "")
    }

    /**
     * Does nothing in noise mode. Example: with 12 blocked cell readings and 6 Bluetooth readings,
     * ten -127 readings are added to both Bluetooth lists, so mBlBlocked becomes true. With 5 or
     * fewer Bluetooth readings nothing is added.
     */
    private fun stopBLMeasure() {
        val context = requireContext()
        if (Utils.isNoiseApp(context)) return
        if ((mBlockedCellSignals.size > 9 ||
                    mBlockedWifiSignals.size > 9) &&
            blSignals.size > 5
        ) {
            for (i in 1..10) {
                blSignals.add(-127)
                mBlockedBlSignals.add(-127)
            }
        }
        // Bluetooth scanning is started once by startScanning and stopped only here.
        bluetoothHelper.stopScanning()
    }

    /**
     * startTime is set on the first scan of a run, so it holds the start of the test; onStopTest
     * sets it back to 0 for the next run.
     */
    private fun startScanning() {
        val context = context ?: return
        if (isTestStarted && startTime == 0L) startTime =
            System.currentTimeMillis()
        // Permission is asked for again on each scan while it is missing; the Bluetooth scan below
        // waits until it is granted.
        if (Utils.isShieldApp(context)) {
            if (!allPermissionIsGranted()) {
                requestBlePermissions()
            }
            // Wi-Fi is polled only when both the setting and the hardware allow it, and cell only
            // when its flag allows it.
            if (isWifiAvailable && wifiHelper.isWifiAvailable()) wifiHelper.getSignalStrength()
            if (isCellAvailable) cellHelper.getSignalStrength()
            // Bluetooth is started only on tick 1 of a test; the first call, on tick 0, and the
            // later ticks leave it running without restarting it.
            if (testDurationIsSec == 1 && isBlAvailable && allPermissionIsGranted()) {
                bluetoothHelper.getSignalStrength()
            }
        }
        if (Utils.isNoiseApp(context)) {
            getMicVolumeLevel(context)
        }
    }

    /**
     * Reads the microphone level only when RECORD_AUDIO is already granted, and otherwise asks for
     * it and skips this tick.
     */
    private fun getMicVolumeLevel(context: Context) {
        when (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
            PackageManager.PERMISSION_GRANTED -> viewModelBase.getMicLevel(context)
            else -> checkAudioPermission(context)
        }
    }

    /**
     * The request goes through the activity with request code 1, so its result reaches the
     * activity and not this fragment.
     */
    private fun checkAudioPermission(context: Context) {
        if (!allPermissionIsGranted()) {
            Toast.makeText(
                context,
                getString(R.string.toast_acces_to_audio),
                Toast.LENGTH_SHORT
            ).show()
            activity?.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }
    }

    /**
     * The card is hidden when the sensor's preference is false and shown when the preference was
     * never stored; the countdown state goes to the card content with the level and optional
     * description.
     */
    @Composable
    fun CreateCardInfo(
        sensorType: SensorTypes,
        signalLevel: Float,
        description: String? = null
    ) {
        val context = context ?: return
        val countDown = testDuration.observeAsState(0)
        val isCardVisible = sp.getBoolean(sensorType.spKey, true)
        if (isCardVisible) {
            Card(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                shape = RoundedCornerShape(10.dp),
                backgroundColor = MaterialTheme.colors.primary,
                elevation = 8.dp
            ) {
                CardInfoContent(
                    context = context,
                    signalLevel = signalLevel,
                    measurements = this@FragmentMeasurements,
                    sensorType = sensorType,
                    duration = countDown,
                    description = description
                ).Content()
            }
        }
    }

    /**
     * percent is the filled fraction of the full width, so 0.3 fills 30 percent of the 16 dp bar
     * with the brush.
     */
    @Composable
    fun CustomGradientProgressBar(
        backgroundColor: Color,
        foregroundColor: Brush,
        percent: Float
    ) {
        Column {
            Box(
                modifier = Modifier
                    .background(color = backgroundColor)
                    .height(16.dp)
                    .fillMaxWidth()
            ) {
                Box(
                    modifier = Modifier
                        .background(brush = foregroundColor)
                        .height(16.dp)
                        .fillMaxWidth(percent)
                )
            }
        }
    }

    /**
     * The drawer is remembered per progress and color, so it is only built again when one of them
     * changes.
     */
    @Composable
    fun TriangleProgressIndicator(
        modifier: Modifier,
        progress: Float,
        color: Color
    ) {
        Canvas(
            modifier
                .progressSemantics(progress),
            remember(progress, color) { TriangleProgressDrawer(progress, color) }
        )
    }

    /**
     * The tick is 3 wide when its label equals initialValue, "-130" by default, and 1 wide
     * otherwise. A tick with no label is a short 3 dp mark pushed down 4 dp, and a labelled one is
     * 7 dp tall with the text below it.
     */
    @Composable
    fun DrawProgressItem(progressValue: String? = null, initialValue: String? = "-130") {
        val width = if (progressValue == initialValue) 3f else 1f
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Canvas(
                modifier = Modifier
                    .padding(top = if (progressValue.isNullOrEmpty()) 4.dp else 0.dp)
                    .size(width = width.dp, height = if (progressValue.isNullOrEmpty()) 3.dp else 7.dp)
                    .fillMaxWidth(),
                onDraw = remember(progressValue, initialValue) {
                    ProgressItemRectDrawer(progressValue, initialValue)
                }
            )
            progressValue?.let { value ->
                Text(
                    text = value,
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color.Gray,
                    fontSize = 12.sp,
                )
            }
        }
    }

    /**
     * Fixed levels for three cards and a button that runs a single scan; startScanning records no
     * start time here unless a test is marked started.
     */
    @Composable
    fun Preview() {
        Column {
            CreateCardInfo(SensorTypes.CELL, 0.3f)
            CreateCardInfo(SensorTypes.WIFI, 0.2f)
            CreateCardInfo(SensorTypes.BLUETOOTH, 0.5f)
            Button(
                onClick = {
                    startScanning()
                },
                modifier = Modifier
                    .padding(16.dp)
                    .width(172.dp)
                    .align(Alignment.CenterHorizontally),
                content = FragmentMeasurementsSlots.startLabel
            )
        }
    }

    /**
     * The callback is tied to the view's lifecycle, so it goes away with the view; while a test
     * runs, back presses are consumed and do nothing.
     */
    private fun disableOnBackPressed() =
        requireActivity().onBackPressedDispatcher.addCallback(
            this.viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back navigation is only allowed while no test is running
                    if (!isTestStarted) {
                        activity?.onBackPressed()
                    }
                }
            })

    /**
     * 9 makes completion need more than 9 blocked readings. -1 lets an unavailable sensor, which is
     * never polled, pass with none.
     */
    private fun getSizeBlockedSignals(isSignalAvailable: Boolean): Int =
        if (isSignalAvailable) 9 else -1
}
