package tech.wellera.shieldingtester.android

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The backend stand-in of stubs/, started once per test JVM on a free port of this machine; the app
 * is pointed at it through the backend.url setting. It prints the codes it "mails".
 */
object Backend {
    private val codes = ConcurrentHashMap<String, String>()
    val url: String by lazy {
        val ready = CountDownLatch(1)
        var address = ""
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "stubs/backend/BackendStub.java", "0"
        ).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        Thread {
            process.inputStream.bufferedReader().forEachLine { line ->
                Regex("listening on (\\S+)").find(line)?.let { address = it.groupValues[1]; ready.countDown() }
                Regex("verification code for (\\S+): (\\d+)").find(line)?.let { codes[it.groupValues[1]] = it.groupValues[2] }
            }
        }.apply { isDaemon = true }.start()
        check(ready.await(60, TimeUnit.SECONDS)) { "the backend stand-in did not start" }
        address
    }

    fun code(mail: String): String? = codes[mail]
}

/**
 * Runs the app as Android does under Robolectric: App (real Koin modules), then MainActivity with
 * the real navigation graph; the media player shadow stands in for the device's sound.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    var scenario: ActivityScenario<MainActivity>? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs: SharedPreferences get() = context.getSharedPreferences("com.instaAnalytics.app", Context.MODE_PRIVATE)

    @Before
    fun device() {
        System.setProperty("backend.url", Backend.url)
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun close() {
        scenario?.close()
        stopKoin()
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    fun text(id: Int): String = context.getString(id)

    /**
     * Lets the app run until the condition holds: the composition clock and the main looper move on
     * in steps of 100 ms while background work (network, Room) gets real time.
     */
    fun waitFor(timeout: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeout ms" }
            compose.mainClock.advanceTimeBy(100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    fun shows(text: String): Boolean =
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun waitForText(text: String) = waitFor { shows(text) }

    /** Runs the click handler of the node with this text, wherever the layout put it. */
    fun click(text: String) {
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }
}
