/*
 * Turns ConnectivityManager callbacks into a cold Flow of online state. Each collector registers
 * its own callback for networks with internet and validated capabilities, tracks which are up, and
 * unregisters when collection ends; equal repeats are dropped.
 */
package net.torveza.mealieshopping.ui.list

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** Observes whether the device currently has a validated network. */
class ConnectivityObserver(context: Context) {

    private val manager = context.applicationContext
        .getSystemService(ConnectivityManager::class.java)

    val isOnline: Flow<Boolean>
        get() = callbackFlow {
            // Without a ConnectivityManager the flow reports online once and stays open until
            // cancelled.
            if (manager == null) { trySend(true); awaitClose {}; return@callbackFlow }
            // Emit true only while at least one validated network is available;
            // no initial online state is assumed.
            val available = mutableSetOf<Network>()

            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    available += network
                    trySend(true)
                }

                // Example: with networks A and B up, losing A leaves B, so true is sent again and
                // distinctUntilChanged drops it; losing B then sends false.
                override fun onLost(network: Network) {
                    available -= network
                    trySend(available.isNotEmpty())
                }
            }

            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build()
            manager.registerNetworkCallback(request, callback)
            // Holds the flow open until the collector cancels, then removes the callback so it is
            // not left registered.
            awaitClose { manager.unregisterNetworkCallback(callback) }
        }.distinctUntilChanged()
}
