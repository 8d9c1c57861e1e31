/*
 * Draws the detail screen for one finished test as line charts of its recorded signal samples.
 * Greeting first copies the test model and four verdicts out of the fragment arguments into
 * fields, then reads the theme flag from sp and renders inside ShieldTestTheme. The screen shows a
 * back arrow, then a microphone chart when Utils.isNoiseApp is true, and a scrolling list of cell,
 * Wi-Fi and Bluetooth charts when Utils.isShieldApp is true. The verdict fields are read only
 * after the arguments step has filled them, so that step must stay ahead of the drawing code.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.fragment.findNavController
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.data.FormattedTestModel
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.ui.theme.Gray
import tech.wellera.shieldingtester.android.ui.theme.WindowBackground_black_blue
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.utils.LineChart
import tech.wellera.shieldingtester.android.utils.Utils
import tech.wellera.shieldingtester.android.utils.enums.SensorTypes

/**
 * The verdict fields are lateinit, so reading one before Greeting has copied the arguments throws.
 */
class FragmentDetails : BaseFragmentCompose() {
    lateinit var verdictBl: ResultsOfTest
    /**
     * Stays null when the fragment has no arguments, and then nothing is drawn inside the theme,
     * so no lateinit verdict is ever read.
     */
    private var currentTest: FormattedTestModel? = null
    lateinit var verdictCell: ResultsOfTest
    lateinit var verdictWifi: ResultsOfTest
    private lateinit var verdictMic: ResultsOfTest

    /**
     * Returns without drawing anything while the fragment has no context.
     */
    @Composable
    override fun Greeting() {
        (context ?: return).let { context ->
            arguments?.run {
                // Each cast is non-null, so all five keys must be present in the arguments with
                // values of these types, otherwise the cast throws.
                currentTest = get(Constants.CURRENT_TEST_BUNDLE_KEY) as FormattedTestModel
                verdictMic = get(Constants.MIC_VERDICT) as ResultsOfTest
                verdictWifi = get(Constants.WIFI_VERDICT) as ResultsOfTest
                verdictCell = get(Constants.CELL_VERDICT) as ResultsOfTest
                verdictBl = get(Constants.BL_VERDICT) as ResultsOfTest
            }
            // Falls back to the dark theme when the setting has never been stored.
            val isDarkTheme =
                sp.getBoolean(Constants.SETTING_IS_DARK_THEME, true)
            ShieldTestTheme(isDarkTheme) {
                currentTest?.run {
                    // Runs with the test model as receiver, so micSignalDb and the other signal
                    // lists below are its members.
                    Column(
                        modifier = Modifier
                            .background(color = MaterialTheme.colors.background)
                            .fillMaxSize(),
                        verticalArrangement = if (Utils.isShieldApp(context)) Arrangement.Center else Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Back arrow tinted with onSurface so it stays visible in both themes.
                        Image(
                            painter = painterResource(id = R.drawable.ic_back_arrow_white),
                            contentDescription = "back",
                            modifier = Modifier
                                .padding(
                                    start = 30.dp,
                                    top = 48.dp,
                                    bottom = 28.dp
                                )
                                .clickable {
                                    // Returns to the previous destination on the navigation back
                                    // stack.
                                    findNavController().popBackStack()
                                },
                            colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                        )
                        // The microphone chart is drawn even when micSignalDb is empty, unlike the
                        // list below, which skips empty series.
                        if (Utils.isNoiseApp(context)) {
                            // Each sample becomes a pair of its position and its value as a
                            // Double, so samples 12 and 15 become (0, 12.0) and (1, 15.0).
                            LineChart(
                                modifier = Modifier
                                    .background(
                                        if (isDarkTheme) WindowBackground_black_blue else Gray
                                    )
                                    .fillMaxWidth()
                                    .height(355.dp)
                                    .align(alignment = Alignment.CenterHorizontally),
                                data = micSignalDb.mapIndexedTo(ArrayList()) { i, t ->
                                    Pair(
                                        i,
                                        t.toDouble()
                                    )
                                },
                                signalType = SensorTypes.MIC,
                                test = verdictMic,
                                context = context
                            )
                        }
                        // One app can pass both checks, and then both the microphone chart and
                        // this list are shown.
                        if (Utils.isShieldApp(context)) {
                            // Only the visible charts of this list are composed at a time.
                            LazyColumn(
                                modifier = Modifier
                                    .padding(horizontal = 10.dp),
                            ) {
                                // The position of each series in this list decides its sensor type
                                // and verdict in the two when blocks below: 0 is cell, 1 is Wi-Fi,
                                // 2 is Bluetooth. Reordering the list means changing both blocks
                                // as well.
                                itemsIndexed(listOf(
                                    cellSignalDbm.mapIndexedTo(ArrayList()) { i, t ->
                                        Pair(
                                            i,
                                            t.toDouble()
                                        )
                                    },
                                    wifiSignalDbm.mapIndexedTo(ArrayList()) { i, t ->
                                        Pair(
                                            i,
                                            t.toDouble()
                                        )
                                    },
                                    blSignalDbm.mapIndexedTo(ArrayList()) { i, t ->
                                        Pair(i, t.toDouble())
                                    }
                                )
                                ) { index, item ->
                                    if (item.isNotEmpty()) {
                                        // A series with no samples is skipped entirely, including
                                        // its spacer, but its index is kept, so the remaining
                                        // charts still get the right type.
                                        Card {
                                            LineChart(
                                                modifier = Modifier
                                                    .background(
                                                        if (isDarkTheme) WindowBackground_black_blue else Gray
                                                    )
                                                    .fillMaxWidth()
                                                    .height(355.dp)
                                                    .align(alignment = Alignment.CenterHorizontally),
                                                data = item,
                                                signalType = when (index) {
                                                    // Any index past 1 falls to Bluetooth, which is only
                                                    // correct while the list holds exactly three series.
                                                    0 -> SensorTypes.CELL
                                                    1 -> SensorTypes.WIFI
                                                    else -> SensorTypes.BLUETOOTH
                                                },
                                                test = when (index) {
                                                    // Must match the sensor chosen just above for the
                                                    // same index, or a chart would show another sensor's
                                                    // verdict.
                                                    0 -> verdictCell
                                                    1 -> verdictWifi
                                                    else -> verdictBl
                                                }, context = context
                                            )
                                        }
                                        // Gap of 10 dp after each drawn chart, including the last
                                        // one.
                                        Spacer(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(10.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
