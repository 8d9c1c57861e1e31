/*
 * UI tests of the express test screen. Before each test the tutorial is marked done, so launch
 * lands on express preparation. The tests slide to start and stop the test and watch which backend
 * paths are called while it runs. They also check the connection label and slider text with and
 * without a network, and the help and mode-switch buttons.
 */
package tech.wellera.shieldingtester.android

import android.app.Application
import android.content.Intent
import android.net.NetworkCapabilities
import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ExpressTestTest : AppTest() {
    /**
     * Without this flag, launch opens the tutorial instead of the express test.
     */
    @Before
    fun tutorialDone() = prefs.edit { putBoolean("tutorial_complete", true) }

    private fun startExpressTest() {
        launch()
        waitForText(text(R.string.express_preparation))
    }

    @Test
    fun probesTheBackendWhileItAnswersAndReportsBlockedOnceItCannotBeReached() {
        startExpressTest()
        slide()
        waitForText(text(R.string.express_testing))
        // The history item is hidden while testing and comes back once the result is blocked.
        assertFalse(shows(text(R.string.nav_history)))
        // Waiting for at least two calls past this count shows that the probe repeats, not just
        // that it ran once.
        val probes = Backend.calls.size
        waitFor { Backend.calls.size > probes + 1 }
        assertEquals("/users/google/reg", Backend.calls.last())
        assertFalse(shows(text(R.string.express_connection_blocked)))

        // Once the backend cannot be reached, the running test turns to blocked.
        Backend.unreachable()
        waitForText(text(R.string.express_connection_blocked))
        waitForText(text(R.string.nav_history))
    }

    @Test
    fun theStopSliderReturnsToPreparation() {
        startExpressTest()
        slide()
        waitForText(text(R.string.express_testing))
        slide()
        waitForText(text(R.string.express_preparation))
    }

    @Test
    fun showsTheConnectionTypeAndTheRestoringSliderWithoutNetwork() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        startExpressTest()
        waitForText(text(R.string.connection_type_wifi_signal))
        // Closing the first activity lets the next launch start afresh, now with the default
        // network inactive.
        scenario!!.close()

        shadowOf(connectivity).setDefaultNetworkActive(false)
        launch()
        waitForText(text(R.string.no_connection_label))
        // Offline, the slider offers to restore the connection instead of starting a test.
        assertEquals(text(R.string.restoring_connection), sliderText())
    }

    @Test
    fun helpOpensTheInstructionsAndTheSwitchOpensTheFullTest() {
        startExpressTest()
        click(text(R.string.help))
        // Help must start a VIEW intent whose data is the instructions URL resource.
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(text(R.string.instructions_url), intent.dataString)

        click(text(R.string.express_switch_to_full))
        waitForText(text(R.string.express_switch_to_express))
    }
}
