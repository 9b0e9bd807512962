/*
 * Tracks whether the device currently has usable internet and publishes the answer as a StateFlow.
 * The starting value comes from querying the active network during construction. After that, a
 * callback registered in init rewrites the value whenever a network becomes available, is lost or
 * changes capabilities. The one-off query and the callback both judge capabilities with
 * hasUsableInternet, so they apply the same rule for online.
 */
package com.example.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ConnectivityObserver utilizing ConnectivityManager.NetworkCallback.
 * Reports offline if checking the current connectivity fails.
 */
class ConnectivityObserver(context: Context) : NetworkStatusProvider {

    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Declared after connectivityManager because checkCurrentConnectivity reads it while this
     * initializer runs; property initializers execute in declaration order.
     */
    private val _isOnline = MutableStateFlow(checkCurrentConnectivity())
    override val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            _isOnline.value = checkCurrentConnectivity()
        }

        // The value is recomputed rather than set to false, because losing one network can leave
        // another one active and online.
        override fun onLost(network: Network) {
            _isOnline.value = checkCurrentConnectivity()
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // The changed network's capabilities count only when it is the active network;
            // otherwise the active network is queried again.
            _isOnline.value = if (network == connectivityManager.activeNetwork) {
                hasUsableInternet(networkCapabilities)
            } else {
                checkCurrentConnectivity()
            }
        }
    }

    init {
        try {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            // Only networks with the INTERNET capability trigger the callback. If registration
            // throws, the flow keeps its initial value and never updates.
            connectivityManager.registerNetworkCallback(request, networkCallback)
        } catch (_: Throwable) {
            // Registration failures are ignored
        }
    }

    private fun checkCurrentConnectivity(): Boolean {
        return try {
            // No active network, or no capabilities for it, means offline.
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            hasUsableInternet(capabilities)
        } catch (_: Throwable) {
            false
        }
    }

    private fun hasUsableInternet(capabilities: NetworkCapabilities): Boolean {
        val hasTransport = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // A network without VALIDATED still passes if it uses Wi-Fi, cellular or Ethernet. For
        // example, Wi-Fi with INTERNET but not yet validated counts as online. A network with
        // INTERNET, no validation and none of those transports does not.
        val hasValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) || hasTransport
        return hasInternet && hasValidated
    }
}
