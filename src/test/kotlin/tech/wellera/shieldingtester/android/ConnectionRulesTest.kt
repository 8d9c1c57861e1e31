/*
 * Checks two connection rules: how ApiViewModel turns the backend's answer into a ConnectionState,
 * and how NetworkStatusChecker gets a ConnectionType from the active network. Both tests change
 * shared AppTest fixtures before each check. The first sets Backend's status and reachability. The
 * second sets the connectivity shadow through network() and setDefaultNetworkActive.
 */
package tech.wellera.shieldingtester.android

import android.net.NetworkCapabilities
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tech.wellera.shieldingtester.android.helpers.ConnectionType
import tech.wellera.shieldingtester.android.helpers.NetworkStatusChecker
import tech.wellera.shieldingtester.android.ui.ConnectionState
import tech.wellera.shieldingtester.android.viewModel.ApiViewModel

class ConnectionRulesTest : AppTest() {
    /**
     * Each probe builds a fresh ApiViewModel, so no state is carried over between checks. The
     * collector is started with async before checkConnection runs, and await blocks until the
     * first state the flow delivers.
     */
    private fun probe(): ConnectionState = runBlocking {
        val viewModel = ApiViewModel()
        val state = async { viewModel.connectionStateFlow.first() }
        viewModel.checkConnection()
        state.await()
    }

    @Test
    fun checkConnectionMapsTheBackendsAnswerToTheTestState() {
        // With Backend left as the fixture sets it up, the check yields TESTING. A 500 gives
        // PREPARATION. A 200, a 404 and an unreachable backend all give BLOCKED.
        assertEquals(ConnectionState.TESTING, probe())
        Backend.status = 500
        assertEquals(ConnectionState.PREPARATION, probe())
        Backend.status = 200
        assertEquals(ConnectionState.BLOCKED, probe())
        Backend.status = 404
        assertEquals(ConnectionState.BLOCKED, probe())
        Backend.status = null
        Backend.unreachable()
        assertEquals(ConnectionState.BLOCKED, probe())
    }

    @Test
    fun theConnectionTypeComesFromTheActiveNetworksTransports() {
        val checker = NetworkStatusChecker(context)
        // Installs a network with exactly these transports, then asks the checker for the type it
        // reads now.
        fun type(vararg transports: Int): ConnectionType {
            network(*transports)
            return checker.getInternetConnectionType(context)
        }
        assertEquals(ConnectionType.CELL, type(NetworkCapabilities.TRANSPORT_CELLULAR))
        // When cellular and Wi-Fi are both present, Wi-Fi wins. Ethernet alone counts as no
        // connection.
        assertEquals(ConnectionType.WIFI, type(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI))
        assertEquals(ConnectionType.NO_CONNECTION, type(NetworkCapabilities.TRANSPORT_ETHERNET))
        // An inactive default network reports NO_CONNECTION, whatever transports were set before.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        assertEquals(ConnectionType.NO_CONNECTION, checker.getInternetConnectionType(context))
        // A lost Wi-Fi with cellular data left reports the cellular connection.
        shadowOf(connectivity).setDefaultNetworkActive(true)
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        checker.onLost(connectivity.activeNetwork!!)
        // Idling the main looper runs any work queued by onLost before networkStatus is read.
        ShadowLooper.idleMainLooper()
        assertEquals(ConnectionType.CELL, checker.networkStatus.value)
    }
}
