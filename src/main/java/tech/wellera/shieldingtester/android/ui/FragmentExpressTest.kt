/*
 * Runs the express shielding test screen, a fragment that tracks the device's connection type and
 * draws a compose UI driven by the view model's connection state. The connection type comes from a
 * NetworkStatusChecker. It is created with the view, registered with ConnectivityManager between
 * onResume and onPause, and forwarded into apiViewModel.connectionType. While the state is
 * TESTING, Greeting plays a sound and calls checkConnection once a second; on BLOCKED it logs an
 * analytics result and plays a second sound. Rendering and TestRunner draw the status, the device
 * and network images, and a slider whose action moves the test to its next step.
 */
package tech.wellera.shieldingtester.android.ui

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.ncorti.slidetoact.SlideToActView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.analytics.AnalyticsLogger
import tech.wellera.shieldingtester.android.helpers.ConnectionType
import tech.wellera.shieldingtester.android.helpers.NetworkStatusChecker
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.viewModel.ApiViewModel

class FragmentExpressTest : BaseTestFragment() {
    /**
     * Built on first access and reused afterwards, so the first read in onViewCreated creates it.
     */
    internal val apiViewModel: ApiViewModel by lazy {
        FragmentApiViewModelProvider(this, null, null, FragmentViewModelOwner(this), null)()
    }
    /**
     * Assigned in onViewCreated; onResume registers it as a ConnectivityManager callback, which
     * works because the fragment lifecycle runs onViewCreated before onResume.
     */
    private lateinit var networkStatusChecker: NetworkStatusChecker

    /**
     * Created in onViewCreated and released in onDestroyView; they stay null if MediaPlayer.create
     * fails, so every use goes through a safe call.
     */
    private var mediaPlayerTesting: MediaPlayer? = null
    private var mediaPlayerBlocked: MediaPlayer? = null

    // Store the state to avoid switching it to other cases after running the test
    private var lastConnectionState: ConnectionState = ConnectionState.PREPARATION

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new checker is built for each view, so callbacks and LiveData observation start fresh
        // whenever the view is recreated.
        networkStatusChecker = NetworkStatusChecker(requireContext())

        // Seeds the connection type synchronously, so the first composition shows the current
        // network before any callback arrives.
        apiViewModel.connectionType.value = networkStatusChecker
            .getInternetConnectionType(requireContext())

        // Falls back to the TESTS page ordinal both when arguments is null and when the key is
        // missing.
        selectedItem = arguments?.getInt(Constants.NUMBER_OF_ITEM, Pages.TESTS.ordinal) ?: Pages.TESTS.ordinal

        mediaPlayerTesting = MediaPlayer.create(requireContext(), R.raw.radar)
        mediaPlayerBlocked = MediaPlayer.create(requireContext(), R.raw.blocked)

        // Each start plays the sound once; the TESTING loop in Greeting restarts the radar sound
        // itself once per second.
        mediaPlayerTesting?.isLooping = false
        mediaPlayerBlocked?.isLooping = false

        // Observation is bound to the view lifecycle, so it stops when the view is destroyed; each
        // reported type overwrites the seeded value.
        networkStatusChecker.networkStatus.observe(viewLifecycleOwner) { connectionType ->
            apiViewModel.connectionType.value = connectionType
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view builds new players in onViewCreated.
        mediaPlayerTesting?.release()
        mediaPlayerBlocked?.release()
    }

    override fun onResume() {
        super.onResume()
        // This registration and the unregistration in onPause are paired, so the same callback
        // object is registered only once per resume.
        registerNetworkCallback()
    }

    override fun onPause() {
        super.onPause()
        unregisterNetworkCallback()
    }

    private fun registerNetworkCallback() {
        val connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // An empty builder, so the request carries only NetworkRequest's default capabilities and
        // the checker hears about any network that matches them.
        val networkRequest = NetworkRequest.Builder().build()
        connectivityManager.registerNetworkCallback(
            networkRequest,
            networkStatusChecker
        )
    }

    private fun unregisterNetworkCallback() {
        val connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Must follow registerNetworkCallback with the same object, an order the onResume/onPause
        // pairing keeps.
        connectivityManager.unregisterNetworkCallback(
            networkStatusChecker
        )
    }

    @Composable
    override fun Greeting() {
        // Runs the base greeting first, then applies the system bar settings and side effects for
        // the current state before drawing content.
        super.Greeting()

        val systemUiController = rememberSystemUiController()

        val isVisibleBottomNavigationBar = viewModelBase.isVisibleBottomNavigationBar
            .observeAsState(true)

        // Dark theme is the default when the setting has never been saved.
        val isDarkTheme = sp.getBoolean(Constants.SETTING_IS_DARK_THEME, true)

        // Starts at PREPARATION until the flow emits, so the first frame shows the preparation
        // state with visible system bars.
        val connectionState =
            apiViewModel.connectionStateFlow.collectAsState(ConnectionState.PREPARATION)

        // Recorded on every recomposition, so TestRunner reads the state of the latest
        // composition.
        lastConnectionState = connectionState.value

        when (connectionState.value) {
            ConnectionState.PREPARATION -> {
                systemUiController.isStatusBarVisible = true
                // Set navigation bar visible.
                systemUiController.isNavigationBarVisible = true
            }

            ConnectionState.TESTING -> {
                // The constant key starts the effect once when TESTING is first composed, and the
                // effect is cancelled when this branch leaves composition. After one second it
                // plays the radar sound, calls checkConnection and reads the State again. If the
                // state has left TESTING the loop ends; otherwise it waits another second. For
                // example, if the state becomes BLOCKED during the second check, the loop ends
                // after two plays and two checks.
                LaunchedEffect("first") {
                    val player = mediaPlayerTesting
                    if (player != null &&
                        connectionState.value == ConnectionState.TESTING
                    ) {
                        delay(1000)
                        while (true) {
                            player.start()
                            Log.d("system.out", "mediaPlayerTesting played")
                            apiViewModel.checkConnection()

                            if (connectionState.value != ConnectionState.TESTING)
                                break
                            delay(1000)
                        }
                    }
                }
                // set status bar not visible
                systemUiController.isStatusBarVisible = false
                // Set navigation bar not visible.
                systemUiController.isNavigationBarVisible = false
            }

            ConnectionState.BLOCKED -> {
                // Runs once when BLOCKED is first composed, so the analytics event and the blocked
                // sound fire once for the result, not on every recomposition.
                LaunchedEffect("blocked") {
                    // A BLOCKED result is logged as ACHIEVEMENT_SUCCESS together with the current
                    // connection type label.
                    logAnalytics(isTestBlocked = true)

                    // Only writes a debug log when the default network is reported inactive; it
                    // changes nothing else.
                    val connectionManager = networkStatusChecker.connectionManager
                    if (connectionManager != null &&
                        !connectionManager.isDefaultNetworkActive
                    )
                        Log.d("system.out", "ConnectionState == BLOCKED")

                    mediaPlayerBlocked?.start()
                }
                // Written during composition, so the bottom navigation bar is shown again whenever
                // BLOCKED is composed, undoing the hiding done in Rendering's TESTING branch.
                viewModelBase.isVisibleBottomNavigationBar.value = true

                systemUiController.isStatusBarVisible = true
                // Set navigation bar visible.
                systemUiController.isNavigationBarVisible = true
            }

            else -> {}
        }

        // The content gets the bar visibility, this fragment and the same connection State, so it
        // recomposes with the state collected here.
        ShieldTestTheme(isDarkTheme, true) {
            ExpressTestGreetingContent(isVisibleBottomNavigationBar, this, connectionState)()
        }
    }

    /**
     * Maps the outcome to an analytics constant, giving ACHIEVEMENT_SUCCESS for blocked and
     * ACHIEVEMENT_FAILURE otherwise; the connection type is sent as its localized label.
     */
    private fun logAnalytics(isTestBlocked: Boolean) {
        val typeInternet = requireContext().getString(apiViewModel.connectionType.value.labelResId)
        val testResult = if (isTestBlocked) {
            AnalyticsLogger.ACHIEVEMENT_SUCCESS
        } else {
            AnalyticsLogger.ACHIEVEMENT_FAILURE
        }
        analyticsLogger.logBeginTest(testResult, typeInternet)
    }

    @Composable
    private fun TestRunner(
        mainState: State<ConnectionState>,
        connectionType: State<ConnectionType>
    ) {
        // The no-connection label is suppressed once the last composed state is BLOCKED. For
        // example, NO_CONNECTION with last state TESTING shows the no-connection text and warning
        // icon, while NO_CONNECTION with last state BLOCKED shows the BLOCKED label.
        val isNoConnection = connectionType.value == ConnectionType.NO_CONNECTION &&
                lastConnectionState != ConnectionState.BLOCKED

        // mainState.value.label is used here as a string resource id.
        val text = requireContext().getString(
            if (isNoConnection) R.string.no_connection_label
            else mainState.value.label
        )

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text, fontSize = 18.sp, color = MaterialTheme.colors.onSurface)

            if (isNoConnection) {
                Image(
                    painter = painterResource(R.drawable.ic_warning_red),
                    contentDescription = null,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            }
        }

        Text(
            requireContext().getString(connectionType.value.labelResId),
            fontSize = 12.sp, color = Color.Gray
        )

        Row(
            modifier = Modifier.height(210.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The Box stacks the connection type icon on top of the phone image, and both use
                // the same padding so they line up.
                Box(contentAlignment = Alignment.Center) {
                    Image(
                        painter = painterResource(R.drawable.phone_express),
                        contentDescription = null,
                        modifier = Modifier.padding(16.dp)
                    )

                    Image(
                        painter = painterResource(connectionType.value.imageResId),
                        contentDescription = null,
                        modifier = Modifier.padding(16.dp)
                    )
                }

                Text(
                    deviceModel,
                    fontSize = 12.sp, color = Color.Gray
                )
            }
        }

        // Sits between the device block and the Internet block and is driven by the same state.
        DynamicProgressBar(mainState)

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.image_earth),
                contentDescription = null,
                modifier = Modifier.padding(bottom = 26.dp)
            )
            Text(
                "Internet",
                fontSize = 12.sp, color = Color.Gray
            )
        }
    }

    /**
     * Read fresh on each access, with the manufacturer and model joined by one space.
     */
    private val deviceModel: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    @SuppressLint("CoroutineCreationDuringComposition")
    @Composable
    fun Rendering(
        modifier: Modifier,
        connectionState: State<ConnectionState>
    ) {
        // Collected here rather than passed in, so Rendering recomposes whenever the checker
        // reports a new connection type.
        val connectionType = apiViewModel.connectionType.collectAsState()

        Column(
            modifier
                .fillMaxHeight()
                .padding(top = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Bottom
        ) {
            // Equal weights on both spacers center the TestRunner block vertically in the space
            // above the slider.
            Spacer(Modifier.weight(1f))

            TestRunner(connectionState, connectionType)

            Spacer(Modifier.weight(1f))

            // No connection overrides every test state, so only the restoring-connection slider is
            // shown, whatever connectionState holds.
            if (connectionType.value == ConnectionType.NO_CONNECTION) {
                SliderView(
                    Modifier.fillMaxWidth(),
                    isShowText = true,
                    isLeftTextLabel = true,
                    isShowRefreshImage = true,
                    textLabel = R.string.restoring_connection,
                    onSlide = RenderingNoop
                )
            } else {
                when (connectionState.value) {
                    ConnectionState.TESTING -> {
                        // Set during composition, so the bottom bar stays hidden as long as the
                        // TESTING slider is on screen.
                        viewModelBase.isVisibleBottomNavigationBar.value = false
                        SliderView(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 42.dp),
                            isShowText = false,
                            isLeftTextLabel = true,
                        ) {
                            Log.d("system.out", "slider TEST")

                            // Posted to the LiveData instead of being set directly, so the bar
                            // returns through the main thread queue.
                            viewModelBase.isVisibleBottomNavigationBar.postValue(true)

                            // Runs on lifecycleScope's main dispatcher, unlike the IO launches in
                            // the other branches.
                            lifecycleScope.launch {
                                RenderingSetPreparation(this@FragmentExpressTest)()
                            }

                            // Looks up the stop slider from the root view; if it is not found,
                            // neither the failure analytics nor the completion runs.
                            val button =
                                view?.rootView?.findViewById<SlideToActView>(R.id.slider_stop_test)
                            button?.let {
                                // A stop done by sliding is recorded as a failure, the opposite of
                                // the BLOCKED path in Greeting.
                                logAnalytics(isTestBlocked = false)
                                if (!it.isCompleted()) {
                                    it.completeSlider()
                                }
                            }
                            Log.d("system.out", "Button STOP clicked")
                        }
                    }

                    ConnectionState.BLOCKED -> {
                        SliderView(
                            modifier = Modifier.fillMaxWidth(),
                            isShowText = true,
                            isLeftTextLabel = true,
                        ) {
                            Log.d("system.out", "slider BLOCK")
                            // Launched on the IO dispatcher, so the retry runs off the main
                            // thread.
                            lifecycleScope.launch(Dispatchers.IO) {
                                RenderingSetTestingRetry(this@FragmentExpressTest)()
                            }
                        }
                    }

                    else -> {
                        SliderView(
                            modifier = Modifier.fillMaxWidth(),
                            isShowText = true,
                            isLeftTextLabel = true,
                        ) {
                            // From PREPARATION or any other state that is neither TESTING nor
                            // BLOCKED, sliding runs RenderingSetTesting on the IO dispatcher.
                            lifecycleScope.launch(Dispatchers.IO) {
                                RenderingSetTesting(this@FragmentExpressTest)()
                            }
                        }
                    }
                }
            }
        }
    }
}
