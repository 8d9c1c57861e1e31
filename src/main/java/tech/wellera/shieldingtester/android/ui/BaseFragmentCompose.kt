/*
 * Gives every screen a fragment whose whole view is one ComposeView drawing Greeting(), which
 * subclasses override, along with helpers the screens share: the dark theme flag from preferences,
 * text in MonserratFont, the bottom navigation bar, the progress, error and confirm dialogs, and
 * the test result card. A saved TestModel is turned into a FormattedTestModel by Utils, and
 * verdicts() reduces its four sensor readings to ResultsOfTest. Both the on-screen card and the
 * e-mailed report use those verdicts. progressDialog holds state between calls: it is set when the
 * first show request builds the dialog and cleared when the dialog is hidden.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomNavigation
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenu
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.koin.androidx.viewmodel.ViewModelOwner
import tech.wellera.shieldingtester.android.MainActivity
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.analytics.AnalyticsLogger
import tech.wellera.shieldingtester.android.data.ApiErrorModel
import tech.wellera.shieldingtester.android.data.FormattedTestModel
import tech.wellera.shieldingtester.android.data.TestModel
import tech.wellera.shieldingtester.android.ui.theme.MonserratFont
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.utils.Utils
import tech.wellera.shieldingtester.android.utils.enums.SensorTypes
import tech.wellera.shieldingtester.android.viewModel.ViewModelBase

/**
 * Base of every screen: a ComposeView that shows Greeting(), with the shared preferences, the shared
 * ViewModelBase, the dialogs and the test result card that the screens use.
 */
open class BaseFragmentCompose : Fragment() {

    /**
     * Built on first read by the function that SharedPreferencesProvider gives lazy, and then kept
     * for the life of the fragment, so isDarkTheme and the screens all read the same instance.
     */
    val sp: SharedPreferences by lazy(SharedPreferencesProvider(this, null, null))

    // Scoped to the activity: ViewModelBase is a Koin single, which a fragment's store would clear
    // with the first screen that is popped.
    val viewModelBase: ViewModelBase by lazy {
        // The lambda calls requireActivity(), so the first read must happen while the fragment is
        // attached. After that, lazy keeps handing back the same instance.
        FragmentViewModelProvider(this, null, null, { ViewModelOwner.from(requireActivity(), requireActivity()) }, null)()
    }

    /**
     * Created on first use with requireContext(), so the first use must come while the fragment is
     * attached.
     */
    val analyticsLogger: AnalyticsLogger by lazy { AnalyticsLogger(requireContext()) }

    /**
     * Index of the bottom navigation entry shown as selected.
     */
    var selectedItem = 0

    /**
     * Non-null exactly while a progress dialog is on screen; setProgressDialog is the only code
     * that sets or clears it.
     */
    private var progressDialog: AlertDialog? = null

    /**
     * Each verdict carries the icon and the label that CreateRowResult draws, and the label is
     * also used in the report rows. verdicts() decides which one a sensor gets.
     */
    enum class ResultsOfTest(val iconResultId: Int, val textResId: Int) {
        BLOCKED(R.drawable.ic_result_test_blocked, R.string.blocked),
        NOT_BLOCKED(R.drawable.ic_result_test_not_blocked, R.string.not_blocked),
        NOT_AVAILABLE(R.drawable.ic_result_test_n_a, R.string.not_available)
    }

    companion object {
        /**
         * Chooses, in showResultDialog, the dialog's texts and whether the main button stores the
         * test or mails the report.
         */
        enum class TypesOfResultDialog { SAVE, SEND }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, because the fragment manager attaches the view that is
        // returned. Screens change what they show by overriding Greeting, not this method.
        val view = inflater.inflate(R.layout.fragment_compose, container, false)
        view.findViewById<ComposeView>(R.id.compose_view).setContent { Greeting() }
        return view
    }

    @Composable
    open fun Greeting() {
    }

    /**
     * Falls back to true when the setting was never written, so the dark theme is the default.
     */
    fun isDarkTheme(): Boolean = sp.getBoolean(Constants.SETTING_IS_DARK_THEME, true)

    @Composable
    fun SText(
        text: String,
        modifier: Modifier = Modifier,
        color: Color = MaterialTheme.colors.onSurface,
        fontSize: TextUnit = 14.sp,
        fontWeight: FontWeight? = null,
        textAlign: TextAlign? = null
    ) {
        // Every screen's text goes through here, so they all share MonserratFont; the color
        // defaults to the theme's onSurface and the size to 14 sp.
        Text(
            text,
            modifier,
            color,
            fontSize,
            fontWeight = fontWeight,
            fontFamily = MonserratFont,
            textAlign = textAlign
        )
    }

    @Composable
    fun BottomNavigationBar() {
        BottomNavigation(
            modifier = Modifier.height(dimensionResource(R.dimen.bottom_nav_height)),
            backgroundColor = MaterialTheme.colors.primary
        ) {
            // The items are built from every BaseFragmentBottomNav.Pages value in declaration
            // order, with this fragment passed along. What BottomNavigationItems returns is then
            // called with the bar's RowScope.
            BottomNavigationItems(BaseFragmentBottomNav.Pages.values(), this@BaseFragmentCompose)(this)
        }
    }

    fun setProgressDialog(isShown: Boolean) {
        if (isShown) {
            // A second show request while the dialog is already up does nothing, so dialogs never
            // stack.
            if (progressDialog == null) {
                // Not cancelable, so Back or a tap outside cannot close it; only
                // setProgressDialog(false) removes it.
                progressDialog = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
                    .setView(R.layout.progressbar)
                    .setCancelable(false)
                    .show()
            }
        } else {
            progressDialog?.dismiss()
            // Cleared after dismissing so the next show request builds a new dialog instead of
            // reusing the closed one.
            progressDialog = null
        }
    }

    fun errorDialog(context: Context, error: ApiErrorModel) {
        val view = LayoutInflater.from(context).inflate(R.layout.error_dialog, null)
        val dialog = AlertDialog.Builder(context, R.style.CustomAlertDialog).setView(view).create()
        view.findViewById<TextView>(R.id.error_title).text = getString(R.string.failed)
        // serverErrorMessage takes the "message" or "reason" out of a JSON error body and
        // otherwise passes the text through. A null message leaves the description empty.
        view.findViewById<TextView>(R.id.error_description).text = error.serverErrorMessage
        view.findViewById<Button>(R.id.button).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun showDialog(
        title: String,
        text: String,
        ok: String,
        cancel: String,
        textColor: Int,
        onOk: () -> Unit,
        onCancel: (() -> Unit)?
    ) {
        val dialog = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton(ok) { _, _ -> onOk() }
            .setNegativeButton(cancel) { _, _ -> onCancel?.invoke() }
            .show()
        // AlertDialog only returns its buttons once the dialog has been shown, which is why the
        // colors are set after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(textColor)
    }

    /**
     * SAVE stores the test with the note typed in the dialog and opens the history; SEND writes the
     * report with the comment typed in the dialog and offers it to an e-mail app.
     */
    fun showResultDialog(type: TypesOfResultDialog, test: TestModel, then: () -> Unit) {
        val context = requireContext()
        val view = LayoutInflater.from(context).inflate(R.layout.test_results_dyalog, null)
        val dialog = AlertDialog.Builder(context, R.style.CustomAlertDialog).setView(view).create()
        // One layout serves both kinds of dialog; this flag picks the title, the field label, the
        // button text and the action.
        val isSave = type == TypesOfResultDialog.SAVE
        view.findViewById<TextView>(R.id.firstField).text =
            getString(if (isSave) R.string.save_results else R.string.send_report)
        view.findViewById<TextView>(R.id.secondField).text =
            getString(if (isSave) R.string.dialog_test_name else R.string.dialog_comment)
        val note = view.findViewById<EditText>(R.id.thirdField)
        // Starts from the note already on the test, so reopening the dialog shows the text that
        // was saved before.
        note.setText(test.note)
        val login = view.findViewById<TextView>(R.id.loginTextView)
        // The login link shows only when saving with no user signed in. The cast needs the host
        // activity to be MainActivity.
        login.visibility = if (isSave && (activity as MainActivity).getUser() == null) View.VISIBLE else View.GONE
        login.setOnClickListener {
            dialog.dismiss()
            // Opens the authentication screen in register mode, after this dialog has been closed.
            findNavController().navigate(R.id.action_global_fragmentAutentification, bundleOf(Constants.AUTH_MODE to Constants.AUTH_MODE_REGISTER))
        }
        val button = view.findViewById<Button>(R.id.button)
        button.text = getString(if (isSave) R.string.general_save else R.string.dealog_send)
        button.setOnClickListener {
            // The note is copied into the test before either branch, so the saved record and the
            // sent report both carry it.
            test.note = note.text.toString()
            dialog.dismiss()
            if (isSave) {
                // The test is handed to the ViewModel to store, and the history tab opens with its
                // index as the selected item and animation switched on.
                viewModelBase.saveTestToDB(test)
                findNavController().navigate(
                    R.id.action_global_fragmentHistory,
                    bundleOf(Constants.NUMBER_OF_ITEM to BaseFragmentBottomNav.Pages.HISTORY.ordinal, Constants.ANIMATED_IS_NEEDED to true)
                )
            } else {
                sendReport(context, test)
            }
            // Runs after either action. It does not run when the secondary button closes the
            // dialog.
            then()
        }
        view.findViewById<Button>(R.id.secondaryButton).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun sendReport(context: Context, test: TestModel) {
        // toFormattedTestModel is an extension declared inside Utils, so it is reached through
        // with(Utils).
        val formatted = with(Utils) { test.toFormattedTestModel() }
        // The sensors are listed in the same cell, Wi-Fi, Bluetooth, microphone order as
        // verdicts() returns, and zip pairs them by position. Reordering only one of the two lists
        // would give a sensor the wrong verdict. Each row reads "sensor name: verdict label
        // readings".
        val rows = listOf(
            SensorTypes.CELL to formatted.cellSignalDbm,
            SensorTypes.WIFI to formatted.wifiSignalDbm,
            SensorTypes.BLUETOOTH to formatted.blSignalDbm,
            SensorTypes.MIC to formatted.micSignalDb
        ).zip(verdicts(formatted)).joinToString("\n") { (sensor, verdict) ->
            "${getString(sensor.first.sensorNameResId)}: ${getString(verdict.textResId)} ${sensor.second}"
        }
        // Uses the same name in the cache directory every time, and writeText replaces the
        // previous report's contents.
        val report = File(context.cacheDir, getString(R.string.report_filename))
        report.writeText(
            "${getString(R.string.report_subject)}\n" +
                    "${getFormattedDate(test.mEndTime)}\n" +
                    "${getString(R.string.dialog_device)}: ${Build.MANUFACTURER} ${Build.MODEL}\n" +
                    "${getString(R.string.dialog_comment)}: ${test.note}\n$rows\n"
        )
        // The authority has to match a FileProvider declared for this package, and its paths must
        // cover cacheDir; otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", report)
        // The read grant lets the mail app chosen from the chooser open the attached content URI.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.report_email)))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_subject))
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.report_body))
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.send_report)))
    }

    /**
     * Verdicts for cell, Wi-Fi, Bluetooth and microphone: no readings give NOT_AVAILABLE.
     */
    private fun verdicts(test: FormattedTestModel): List<ResultsOfTest> = listOf(
        test.cellSignalDbm to test.cellBlocked,
        test.wifiSignalDbm to test.wifiBlocked,
        test.blSignalDbm to test.blBlocked,
        test.micSignalDb to test.micMuted
    ).map { (signals, isBlocked) ->
        when {
            // Checked first, so a sensor with no readings counts as NOT_AVAILABLE even when its
            // blocked flag is true.
            signals.isEmpty() -> ResultsOfTest.NOT_AVAILABLE
            // Readings present with the flag set give BLOCKED. For example, Wi-Fi readings with
            // wifiBlocked true become BLOCKED, and with it false become NOT_BLOCKED.
            isBlocked -> ResultsOfTest.BLOCKED
            else -> ResultsOfTest.NOT_BLOCKED
        }
    }

    @Composable
    fun TestResultCard(
        test: FormattedTestModel,
        modifier: Modifier,
        showMenu: Boolean,
        onDelete: (() -> Unit)?
    ) {
        // Destructuring relies on verdicts() returning cell, Wi-Fi, Bluetooth and microphone in
        // that order.
        val (cell, wifi, bluetooth, mic) = verdicts(test)
        Card(
            modifier = modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            shape = RoundedCornerShape(10.dp),
            backgroundColor = MaterialTheme.colors.primary,
            elevation = 8.dp
        ) {
            // What TestResultCardContent returns is called inside the card's content, together
            // with the menu flag and the delete callback.
            TestResultCardContent(requireContext(), this, cell, wifi, bluetooth, mic, test, showMenu, onDelete)()
        }
    }

    @Composable
    fun CreateRowResult(sensor: SensorTypes, verdict: ResultsOfTest) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both icons have no description; the labels next to them carry the meaning.
            Image(painterResource(sensor.imageId), contentDescription = null)
            SText(getString(sensor.sensorNameResId), Modifier.padding(start = 12.dp))
            // The weighted spacer takes all the free width, pushing the verdict label and its icon
            // to the row's right end.
            Spacer(Modifier.weight(1f))
            SText(getString(verdict.textResId), Modifier.padding(end = 8.dp))
            Image(painterResource(verdict.iconResultId), contentDescription = null)
        }
    }

    @Composable
    fun DropDownMenu(test: FormattedTestModel, onDelete: (() -> Unit)?) {
        // remember keeps the open or closed state across recompositions of this menu.
        val showMenu = remember { mutableStateOf(false) }
        Box {
            IconButton(
                onClick = ToggleMenuAction(showMenu),
                content = BaseFragmentComposeSlots.moreIcon
            )
            // expanded reads the same state that the icon's click handler and the dismiss handler
            // are built around.
            DropdownMenu(expanded = showMenu.value, onDismissRequest = HideMenuAction(showMenu)) {
                DropDownMenuItems(onDelete, this@BaseFragmentCompose, test, showMenu)(this)
            }
        }
    }

    /**
     * A new formatter is made on each call. The time is shown in the device's default time zone,
     * day first, in 24-hour form.
     */
    fun getFormattedDate(millis: Long): String =
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(millis))
}
