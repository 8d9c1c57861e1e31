/*
 * Tracks the device's active network as a ConnectionType in networkStatus. Once this callback is
 * registered with a ConnectivityManager, each onAvailable or onLost recomputes the type with
 * getInternetConnectionType and posts it. hasInternetConnection answers a similar question as a
 * boolean on demand, using the nullable connectionManager, while getInternetConnectionType fetches
 * its own manager from the context it is given.
 */
package tech.wellera.shieldingtester.android.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class NetworkStatusChecker(val context: Context) : ConnectivityManager.NetworkCallback() {

    /**
     * The value is posted with postValue because network callbacks arrive off the main thread.
     */
    private val _networkStatus = MutableLiveData<ConnectionType>()
    val networkStatus: LiveData<ConnectionType> = _networkStatus

    val connectionManager =
        ContextCompat.getSystemService(context, ConnectivityManager::class.java)

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // Recomputes the type from the active network instead of using the given network, which
        // may not be the default one.
        _networkStatus.postValue(getInternetConnectionType(context))
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        // Reports what remains: the type of the active network, or NO_CONNECTION without one.
        _networkStatus.postValue(getInternetConnectionType(context))
    }

    fun hasInternetConnection(): Boolean {
        // On Q and later only a cellular or Wi-Fi transport counts; older versions also count a
        // network that is still connecting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val activeNetwork = connectionManager?.activeNetwork ?: return false
            val networkCapabilities =
                connectionManager.getNetworkCapabilities(activeNetwork) ?: return false
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        } else {
            return connectionManager?.activeNetworkInfo?.isConnectedOrConnecting == true
        }
    }

    fun getInternetConnectionType(context: Context): ConnectionType {
        val connectManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectManager.activeNetwork ?: return ConnectionType.NO_CONNECTION
        val activeNetwork =
            connectManager.getNetworkCapabilities(network) ?: return ConnectionType.NO_CONNECTION
        // Wi-Fi is checked first, so a network with both transports reports WIFI, and any other
        // transport gives NO_CONNECTION.
        return when {
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                ConnectionType.WIFI
            }
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                ConnectionType.CELL
            }
            else -> ConnectionType.NO_CONNECTION
        }
    }
}
