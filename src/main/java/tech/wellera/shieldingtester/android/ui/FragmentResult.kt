/*
 * Shows the result of one finished test, taken from the fragment arguments, with a back action, a
 * save action and a send action. Each of the three tap handlers calls addTestCount before doing
 * its own work, so the count is reported on whichever of them is tapped first. The count the view
 * model then publishes on userTestCount is collected in Greeting and handed to MainActivity. If
 * the argument is missing, nothing is drawn.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import tech.wellera.shieldingtester.android.MainActivity
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.BaseFragmentCompose.Companion.TypesOfResultDialog
import tech.wellera.shieldingtester.android.data.TestModel
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.utils.Utils
import tech.wellera.shieldingtester.android.viewModel.ApiViewModel

class FragmentResult: BaseFragmentCompose() {

    /**
     * Supplied by Koin and scoped to this fragment, so it survives configuration changes while the
     * flag below does not.
     */
    private val apiViewModel: ApiViewModel by viewModel()

    /**
     * Set once the count report has started, so that later taps on any action don't report again. It
     * lives only in this instance and is not saved, so a recreated fragment starts at false.
     */
    private var isTestNumberIncreased = false

    @Composable
    override fun Greeting() {
        // The fragment must be hosted by MainActivity, since this cast is unchecked and throws for
        // any other host.
        val mainActivity = activity as MainActivity
        // The state starts at null, so nothing is forwarded until the flow emits. After that, each
        // recomposition passes the latest count to the activity again.
        apiViewModel.userTestCount.collectAsState(null).value?.let { mainActivity.updateTestCount(it) }
        // The safe cast gives null both when the key is absent and when it holds another type.
        // Either way the whole screen body below is skipped.
        val detailsOfTheTest = arguments?.getSerializable(Constants.CURRENT_TEST_BUNDLE_KEY) as? TestModel
        // When the theme setting has never been saved, the dark theme is used.
        val isDarkThemeEnabled = sp.getBoolean(Constants.SETTING_IS_DARK_THEME, true)
        if (detailsOfTheTest != null) {
            ShieldTestTheme(isDarkThemeEnabled) {
                Scaffold {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier.padding(start = 16.dp, top = 35.dp, bottom = 20.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_back_arrow_white),
                                contentDescription = getString(R.string.general_back),
                                modifier = Modifier.clickable {
                                    // The report is started first and the result screen is left
                                    // afterwards, so leaving by the back arrow still counts the
                                    // test.
                                    addTestCount(mainActivity)
                                    findNavController().popBackStack()
                                },
                                colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                            )
                            SText(getString(R.string.general_back), Modifier.padding(start = 12.dp))
                        }
                        // The card gets a formatted copy of the model, while the save and send
                        // dialogs below get the unformatted one.
                        TestResultCard(with(Utils) { detailsOfTheTest.toFormattedTestModel() }, Modifier, false, null)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                            modifier = Modifier
                                .padding(start = 30.dp, top = 45.dp)
                                .clickable {
                                    addTestCount(mainActivity)
                                    // The empty lambda means nothing follows once the save dialog
                                    // is done.
                                    showResultDialog(TypesOfResultDialog.SAVE, detailsOfTheTest) {}
                                }
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_save_test_result_white),
                                contentDescription = getString(R.string.save_results),
                                colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                            )
                            SText(getString(R.string.save_results), Modifier.padding(start = 26.dp))
                        }
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                            modifier = Modifier
                                .padding(start = 30.dp, top = 35.dp, bottom = 20.dp)
                                .clickable {
                                    addTestCount(mainActivity)
                                    // The same model is shown in the send variant of the dialog,
                                    // again with no follow-up action.
                                    showResultDialog(TypesOfResultDialog.SEND, detailsOfTheTest) {}
                                }
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_send_report_white),
                                contentDescription = getString(R.string.send_report),
                                colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                            )
                            SText(getString(R.string.send_report), Modifier.padding(start = 26.dp))
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports the finished test to the server once per result, when a JWT is present and this is the shield app
     */
    fun addTestCount(mainActivity: MainActivity) {
        val jwtToken = mainActivity.getJWTToken()
        // All three conditions must hold. If the token is null or the app check fails, the flag
        // stays false and every later tap checks again. For example, a token that appears after
        // the first tap still gets the test reported on the second tap.
        if (!isTestNumberIncreased && jwtToken != null && Utils.isShieldApp(mainActivity)) {
            // The flag is set as the report starts, so a second tap made while the first call is
            // running starts no other report.
            isTestNumberIncreased = true
            // The coroutine belongs to the fragment's lifecycle and is cancelled when the fragment
            // is destroyed. Its result is not read here; it reaches the UI only through
            // userTestCount.
            lifecycleScope.launch {
                apiViewModel.addTestCount(jwtToken)
            }
        }
    }

}
