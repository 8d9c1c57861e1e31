/*
 * Draws the body of one test result card. It shows a header with the test's note, its formatted
 * end time and an optional dropdown menu, then the verdict rows, then a details link.
 * Utils.isShieldApp and Utils.isNoiseApp are checked separately against context, so the shield
 * rows, the mic row, both groups or neither can appear. The verdicts are only displayed here until
 * the details row is clicked, which packs them with the test into the navigation arguments.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.data.FormattedTestModel
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.utils.Utils
import tech.wellera.shieldingtester.android.utils.enums.SensorTypes

internal class TestResultCardContent(
    val context: Context,
    val compose: BaseFragmentCompose,
    val verdictForCell: BaseFragmentCompose.ResultsOfTest,
    val verdictForWifi: BaseFragmentCompose.ResultsOfTest,
    val verdictForBluetooth: BaseFragmentCompose.ResultsOfTest,
    val verdictForMic: BaseFragmentCompose.ResultsOfTest,
    val currentTest: FormattedTestModel,
    val showDropDownMenu: Boolean, val deleteAction: (() -> Unit)?
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(
                start = 24.dp,
                top = 16.dp,
                end = 24.dp,
                bottom = 22.dp
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each weighted Spacer takes an equal share of the leftover width, so
            // Arrangement.Center has no visible effect once a spacer is present. With the menu
            // shown there are two spacers, which places the date midway between the note and the
            // menu. Without the menu, the single spacer pushes the date to the end of the row.
            Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
                compose.SText(currentTest.note)
                Spacer(modifier = Modifier.weight(1f))
                compose.SText(compose.getFormattedDate(currentTest.endTime))
                if (showDropDownMenu) {
                    Spacer(modifier = Modifier.weight(1f))
                    // deleteAction is passed on unchanged to the fragment's DropDownMenu.
                    compose.DropDownMenu(currentTest, deleteAction)
                }
            }
            // Shield rows come in the order cell, Wi-Fi, Bluetooth. An empty, 1 dp tall,
            // full-width gray Row acts as a divider between neighbouring rows but not after the
            // last one.
            if (Utils.isShieldApp(context)) {
                compose.CreateRowResult(
                    SensorTypes.CELL,
                    verdictForCell)
                Row(modifier = Modifier
                    .background(Color.Gray)
                    .height(1.dp)
                    .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {}
                compose.CreateRowResult(
                    SensorTypes.WIFI,
                    verdictForWifi)
                Row(modifier = Modifier
                    .background(Color.Gray)
                    .height(1.dp)
                    .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {}
                compose.CreateRowResult(
                    SensorTypes.BLUETOOTH,
                    verdictForBluetooth)
            }
            // The mic row has no divider above it. When the shield rows also show, it sits
            // directly under the Bluetooth row.
            if (Utils.isNoiseApp(context)) {
                compose.CreateRowResult(SensorTypes.MIC, verdictForMic)
            }
            // The click target is the whole full-width row, not just the label and the arrow.
            // Arrangement.End pushes that content to the right edge.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .clickable {
                        // All four verdicts are sent, including those whose rows were not drawn
                        // for this app. bundleOf accepts only types a Bundle can hold, so
                        // FormattedTestModel and ResultsOfTest must be such types or the click
                        // throws.
                        val bundle = bundleOf(
                            Constants.CURRENT_TEST_BUNDLE_KEY to currentTest,
                            Constants.MIC_VERDICT to verdictForMic,
                            Constants.WIFI_VERDICT to verdictForWifi,
                            Constants.BL_VERDICT to verdictForBluetooth,
                            Constants.CELL_VERDICT to verdictForCell
                        )
                        // Navigation goes through the nav controller of the fragment passed as
                        // compose, and the bundle becomes the destination's arguments.
                        compose.findNavController().navigate(
                            R.id.action_global_fragmentDetails,
                            bundle
                        )
                    }, Arrangement.End, Alignment.CenterVertically
            ) {
                compose.SText(compose.getString(R.string.details))
                Image(
                    painterResource(R.drawable.ic_result_details_arrow),
                    contentDescription = null,
                    Modifier.padding(start = 22.dp)
                )
            }
        }
    }
}
