/*
 * Tests the result screen, saving and report sending, and the history list. Each test marks the
 * tutorial done and launches to express preparation. Results are opened by navigating to
 * FragmentResult with a TestModel in its arguments. Dialogs are filled through ShadowDialog, and
 * stored tests are checked through the Room DAO. mail and endTime are fixed per test instance, so
 * notes and end times identify this instance's tests.
 */
package tech.wellera.shieldingtester.android

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tech.wellera.shieldingtester.android.data.TestModel
import tech.wellera.shieldingtester.android.domain.TestsRoomDatabase
import tech.wellera.shieldingtester.android.ui.FragmentAutentification
import tech.wellera.shieldingtester.android.ui.FragmentDetails
import tech.wellera.shieldingtester.android.ui.FragmentHistory
import tech.wellera.shieldingtester.android.ui.FragmentResult

class ResultHistoryTest : AppTest() {
    /**
     * A unique mail keeps this instance's count and history apart from other users'.
     */
    private val mail = "user${System.nanoTime()}@example.com"
    private val endTime = System.currentTimeMillis()

    /** Wi-Fi blocked, cell not blocked, no Bluetooth readings. */
    private fun finishedTest(note: String = "") = TestModel(
        mWifiSignalDbm = "[-125,-126]", mCellSignalDbm = "[-80,-85]", mBlSignalDbm = "[]", mMicSignalDb = "[]",
        mWifiBlocked = true, mStartTime = endTime - 1000, mEndTime = endTime, note = note
    )

    @Before
    fun tutorialDone() = prefs.edit { putBoolean("tutorial_complete", true) }

    private fun start() {
        launch()
        waitForText(text(R.string.express_preparation))
    }

    private fun openResult(test: TestModel) {
        scenario!!.onActivity {
            // The test goes in under the same key that MeasurementsTest reads results from.
            screen().findNavController().navigate(R.id.action_global_fragmentResult, bundleOf("details_of_current_test" to test))
        }
        waitFor { screen() is FragmentResult }
    }

    /** Types the note into the result dialog and presses its main button. */
    private fun confirmDialog(note: String) {
        // The dialog appears after the click, so the test waits until its third field can be
        // found.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.thirdField) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.thirdField).setText(note)
        dialog.findViewById<TextView>(R.id.button).performClick()
    }

    private fun count(): Int {
        var count = 0
        // onActivity runs synchronously, so count is set before it is returned.
        scenario!!.onActivity { count = it.getUserTestCount().count }
        return count
    }

    @Test
    fun theResultShowsEachVerdictAndSaveStoresTheTestWithItsNote() {
        start()
        signIn(mail)
        openResult(finishedTest())
        waitForText(text(R.string.blocked))
        // finishedTest gives Wi-Fi blocked, cell not blocked and Bluetooth not available, so each
        // of the three verdicts shows.
        assertTrue(shows(text(R.string.not_blocked)) && shows(text(R.string.not_available)))

        click(text(R.string.save_results))
        // Saving reports the test to the backend, whose count the app keeps.
        waitFor { count() == 1 }
        assertTrue(Backend.calls.contains("/users/addtest"))
        confirmDialog("kitchen cage")
        waitFor { screen() is FragmentHistory }
        waitForText("kitchen cage")
        // The last entry of the time-sorted list must be the saved test, with the note typed and
        // the test's end time.
        val stored = TestsRoomDatabase.getInstance(context).testDao().getAllTestsSortedByTime().last()
        assertEquals("kitchen cage" to endTime, stored.note to stored.mEndTime)
    }

    @Test
    fun sendReportWritesTheReportAndOffersItToAnEmailApp() {
        start()
        openResult(finishedTest())
        click(text(R.string.send_report))
        confirmDialog("garage")
        val chooser = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a SEND intent addressed to the report_email resource.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(text(R.string.report_email), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The attached file is shared through a content URI from the app's own provider.
        assertEquals("${context.packageName}.provider", uri.authority)
        val report = File(context.cacheDir, text(R.string.report_filename)).readText()
        // The Wi-Fi line shows the verdict, then the readings listed with a comma and space.
        assertTrue(report.contains("garage") && report.contains("${text(R.string.wifi)}: ${text(R.string.blocked)} [-125, -126]"))
    }

    @Test
    fun signedOutTheHistoryAsksToLogIn() {
        start()
        click(text(R.string.nav_history))
        waitForText(text(R.string.history_need_to_login))
        click(text(R.string.general_login))
        waitFor { screen() is FragmentAutentification }
        // From history, authentication opens in authMode 1; from the trial gate it opens in
        // authMode 2.
        assertEquals(1, screen().requireArguments().getInt("authMode"))
    }

    @Test
    fun theHistoryListsNewestFirstDeletesFromTheMenuAndOpensDetails() {
        val dao = TestsRoomDatabase.getInstance(context).testDao()
        runBlocking {
            dao.addTest(finishedTest("older $endTime"))
            // The newer test ends 1 ms after the older one.
            dao.addTest(finishedTest("newer $endTime").apply { mEndTime = endTime + 1 })
        }
        start()
        signIn(mail)
        click(text(R.string.nav_history))
        waitForText("newer $endTime")
        // The list is lazy: the older card comes after the newer one, if it is laid out at all.
        val older = texts().indexOf("older $endTime")
        assertTrue(older == -1 || texts().indexOf("newer $endTime") < older)

        // This opens the menu of the top card, the newer test, which the delete below removes.
        compose.onAllNodesWithContentDescription("")[0].performSemanticsAction(SemanticsActions.OnClick)
        waitForText(text(R.string.delete_test))
        click(text(R.string.delete_test))
        waitFor { !shows("newer $endTime") }
        assertTrue(shows("older $endTime"))

        // Details now opens the remaining older test.
        click(text(R.string.details))
        waitFor { screen() is FragmentDetails }
        // One chart for each sensor with readings: cell first.
        waitForText(text(R.string.cell))
    }
}
