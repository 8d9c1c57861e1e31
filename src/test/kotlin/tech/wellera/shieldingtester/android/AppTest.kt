package tech.wellera.shieldingtester.android

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.fragment.app.Fragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.ncorti.slidetoact.SlideToActView
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource

/**
 * The backend stand-in of stubs/, started once per test JVM on a free port of this machine. The app
 * is pointed (backend.url) at a front on another port that hands each call on to it, so that a test
 * can make the backend unreachable or answer a status of its own. The stand-in prints the codes it
 * "mails"; code(mail) reads them.
 */
object Backend {
    private val codes = ConcurrentHashMap<String, String>()
    private var front: HttpServer? = null
    /**
     * Port starts at 0, so the first bind takes a free port. The port is then kept, so reachable()
     * after unreachable() rebinds the same one and backend.url stays valid.
     */
    private var port = 0

    /** The paths of the calls that reached the backend. */
    val calls = CopyOnWriteArrayList<String>()

    /** A status that the front answers with instead of the stand-in; null hands calls on. */
    @Volatile
    var status: Int? = null

    private val stub: String by lazy {
        val ready = CountDownLatch(1)
        var address = ""
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "stubs/backend/BackendStub.java", "0"
        ).redirectErrorStream(true).start()
        // Ends the stub process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // The reader must keep draining the child's output. If the pipe filled up, the stub would
        // block and no further codes would be seen. Being a daemon, the thread does not keep the
        // JVM alive.
        Thread {
            process.inputStream.bufferedReader().forEachLine { line ->
                Regex("listening on (\\S+)").find(line)?.let { address = it.groupValues[1]; ready.countDown() }
                // Only digits are captured. A later code for the same mail replaces the earlier
                // one, so lookups always return the newest.
                Regex("verification code for (\\S+): (\\d+)").find(line)?.let { codes[it.groupValues[1]] = it.groupValues[2] }
            }
        }.apply { isDaemon = true }.start()
        // If no "listening on" line appears within 60 s, check throws and every test using url
        // fails.
        check(ready.await(60, TimeUnit.SECONDS)) { "the backend stand-in did not start" }
        address
    }

    val url: String by lazy {
        // Reading stub first makes sure the process is up before the front can forward anything to
        // it.
        stub
        reachable()
        "http://127.0.0.1:$port/"
    }

    fun code(mail: String): String? = codes[mail]

    /** A call made by the test itself; answers the status and the Authorization header. */
    fun call(method: String, path: String, body: String, token: String? = null): Pair<Int, String?> {
        val call = URL(url + path).openConnection() as HttpURLConnection
        call.requestMethod = method
        token?.let { call.setRequestProperty("AUTHORIZATION", it) }
        call.setRequestProperty("Content-Type", "application/json")
        call.doOutput = true
        call.outputStream.use { it.write(body.toByteArray()) }
        return call.responseCode to call.getHeaderField("Authorization")
    }

    /** Creates an account in the backend as the app's registration does; answers its token. */
    fun account(mail: String, password: String = "secret1", activated: Boolean = true): String? {
        val registration = call("POST", "users/registration", """{"mail":"$mail","password":"$password"}""")
        if (!activated) return registration.second
        // A code exists only once the stub has printed it, so this polls every 10 ms with no time
        // limit.
        while (code(mail) == null) Thread.sleep(10)
        return call("PUT", "users/registration/verification", """{"mail":"$mail","verification_code":${code(mail)}}""").second
    }

    /** Connections to the backend are refused from now on. */
    fun unreachable() {
        // stop(0) closes at once without waiting for open exchanges. Later connections to the port
        // are refused.
        front?.stop(0)
        front = null
    }

    fun reachable() {
        if (front != null) return
        front = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> forward(exchange) }
            start()
        }
        port = front!!.address.port
    }

    private fun forward(exchange: HttpExchange) {
        calls.add(exchange.requestURI.path)
        // An overriding status is answered with no body (-1). The stub is never contacted, but the
        // path is still recorded in calls.
        status?.let {
            exchange.sendResponseHeaders(it, -1)
            exchange.close()
            return
        }
        val call = URL(stub + exchange.requestURI.path.removePrefix("/")).openConnection() as HttpURLConnection
        call.requestMethod = exchange.requestMethod
        // Only the first value of each request header is passed on.
        exchange.requestHeaders.forEach { (name, values) -> call.setRequestProperty(name, values.first()) }
        val body = exchange.requestBody.readBytes()
        if (body.isNotEmpty()) {
            call.doOutput = true
            call.outputStream.use { it.write(body) }
        }
        // HttpURLConnection throws on inputStream for status 400 and above, so errorStream is read
        // instead. errorStream may be null, which gives an empty body.
        val answer = (if (call.responseCode < 400) call.inputStream else call.errorStream)?.readBytes() ?: ByteArray(0)
        // Authorization is the only response header copied back.
        call.getHeaderField("Authorization")?.let { exchange.responseHeaders.add("Authorization", it) }
        // For HttpExchange, -1 means no body, while 0 would mean a chunked body.
        exchange.sendResponseHeaders(call.responseCode, if (answer.isEmpty()) -1 else answer.size.toLong())
        if (answer.isNotEmpty()) exchange.responseBody.write(answer)
        exchange.close()
    }
}

/**
 * Runs the app as Android does under Robolectric: App (real Koin modules), then MainActivity with
 * the real navigation graph; the media player shadow stands in for the device's sound.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** The v2 rule resumes effects on the main thread, as a device does, not on the thread of a finished call. */
    @get:Rule
    val compose = createEmptyComposeRule()

    var scenario: ActivityScenario<MainActivity>? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()
    val connectivity: ConnectivityManager get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** The active network has these transports (Robolectric's own is cellular). */
    fun network(vararg transports: Int) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        // Replaces the capabilities of the current active network rather than adding a network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    val prefs: SharedPreferences get() = context.getSharedPreferences("com.instaAnalytics.app", Context.MODE_PRIVATE)

    @Before
    fun device() {
        // Set before any launch so the app talks to the front. The first read also starts the stub
        // and the front.
        System.setProperty("backend.url", Backend.url)
        // Each media source reports a duration of 1000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun close() {
        // Resets the override and rebinds the front so the next test starts with a reachable
        // backend. stopKoin lets the next App start Koin again.
        Backend.status = null
        Backend.reachable()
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
        // The timeout is wall-clock time. Each round moves the virtual clocks by 100 ms and sleeps
        // 5 ms of real time so background threads can progress.
        val end = System.currentTimeMillis() + timeout
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeout ms; the screen shows: ${texts()}" }
            compose.mainClock.advanceTimeBy(100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /** Lets the app run for this long on the clocks of the composition and the main looper. */
    fun runFor(millis: Long) {
        // Rounds down to whole 100 ms steps: 250 runs 2 steps, or 200 ms, and anything under 100
        // runs none.
        repeat((millis / 100).toInt()) {
            compose.mainClock.advanceTimeBy(100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Uses the unmerged tree so texts inside merged nodes are listed one by one.
     */
    fun texts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    /**
     * Matches substrings, so a longer text containing this one also counts.
     */
    fun shows(text: String): Boolean =
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun waitForText(text: String) = waitFor { shows(text) }

    /** Signs a new account in as the app does with the token that the backend answered. */
    fun signIn(mail: String, role: String? = null): String {
        var token = Backend.account(mail)!!
        // The role change answers a new token in the Authorization header, and that token replaces
        // the first one. !! fails the test if the header is missing.
        if (role != null) token = Backend.call("PUT", "users/changerole", """{"mail":"$mail","role":"$role"}""", token).second!!
        scenario!!.onActivity { it.parseJWT(token) }
        return token
    }

    /** The screen that the navigation host shows. */
    fun screen(): Fragment {
        var fragment: Fragment? = null
        scenario!!.onActivity {
            // primaryNavigationFragment of the nav host's child manager is the destination
            // currently shown.
            fragment = it.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment
        }
        return fragment!!
    }

    /** The label of the slide-to-act control that the screen shows. */
    fun sliderText(): String {
        var text = ""
        scenario!!.onActivity { text = it.window.decorView.findViewById<SlideToActView>(R.id.slider_stop_test).text.toString() }
        return text
    }

    /** Slides the slide-to-act control that the screen shows to its end. */
    fun slide() {
        scenario!!.onActivity { activity ->
            val slider = activity.window.decorView.findViewById<SlideToActView>(R.id.slider_stop_test)
            // Calls the completion listener directly, with no drag.
            slider.onSlideCompleteListener!!.onSlideComplete(slider)
        }
    }

    /** Runs the click handler of the node with this text, wherever the layout put it. */
    fun click(text: String) {
        // Uses the first match, and throws if no node carries this text.
        compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)
    }
}
